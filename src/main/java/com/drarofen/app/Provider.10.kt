package com.drarofen.app

import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Spacer

data class QueueItem(
    val id: String,
    val label: String,
    val status: String,
)

data class MonthDay(val waiting: Int, val seen: Int)

data class PatientRecord(
    val summary: String,
    val medicalHistory: String,
    val familyHistory: String,
    val allergies: String,
    val consultationNotes: String,
)

// Every Kenyan county, code then name.
val COUNTIES: List<Pair<String, String>> = listOf(
    "001" to "Mombasa", "002" to "Kwale", "003" to "Kilifi", "004" to "Tana River",
    "005" to "Lamu", "006" to "Taita Taveta", "007" to "Garissa", "008" to "Wajir",
    "009" to "Mandera", "010" to "Marsabit", "011" to "Isiolo", "012" to "Meru",
    "013" to "Tharaka Nithi", "014" to "Embu", "015" to "Kitui", "016" to "Machakos",
    "017" to "Makueni", "018" to "Nyandarua", "019" to "Nyeri", "020" to "Kirinyaga",
    "021" to "Murang'a", "022" to "Kiambu", "023" to "Turkana", "024" to "West Pokot",
    "025" to "Samburu", "026" to "Trans Nzoia", "027" to "Uasin Gishu", "028" to "Elgeyo Marakwet",
    "029" to "Nandi", "030" to "Baringo", "031" to "Laikipia", "032" to "Nakuru",
    "033" to "Narok", "034" to "Kajiado", "035" to "Kericho", "036" to "Bomet",
    "037" to "Kakamega", "038" to "Vihiga", "039" to "Bungoma", "040" to "Busia",
    "041" to "Siaya", "042" to "Kisumu", "043" to "Homa Bay", "044" to "Migori",
    "045" to "Kisii", "046" to "Nyamira", "047" to "Nairobi",
)

// Unknown names fall back to Homa Bay's code.
fun countyCode(name: String): String =
    COUNTIES.firstOrNull { it.second.equals(name, true) }?.first ?: "043"

@Composable
fun ApplyScreen(session: Session, onBack: () -> Unit, onApplied: () -> Unit) {
    val scope = rememberCoroutineScope()
    var facility by remember { mutableStateOf("") }
    // This default matches the countyCode fallback, so an untouched field sends "043".
    var county by remember { mutableStateOf("Homa Bay") }
    var kmpdc by remember { mutableStateOf("") }
    var specialty by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Screen("Join as a practice", onBack) {
        Text(
            "Carewell checks your KMPDC registration before your queue opens. " +
                "Patients stay free; the practice pays KES 3,000 a month after the trial.",
            style = MaterialTheme.typography.bodySmall, color = muted,
        )
        Spacer(Modifier.height(14.dp))
        Field(facility, { facility = it }, "Practice name")
        Field(county, { county = it }, "County")
        Field(kmpdc, { kmpdc = it }, "KMPDC registration number")
        Field(specialty, { specialty = it }, "Specialty, for example Dermatology")
        Notice(error ?: "", true)
        // Enabled only once the trimmed practice name has at least 3 characters and the trimmed
        // registration number at least 4.
        PrimaryButton("Send application", busy, facility.trim().length > 2 && kmpdc.trim().length > 3) {
            error = null; busy = true
            // The finally block clears busy on success and on failure alike.
            scope.launch {
                try {
                    // The county goes out as a code, so free text that matches no county name,
                    // case aside, is sent as Homa Bay's "043". A blank specialty is sent as
                    // "General Practice".
                    HealthApi.apply(
                        session.patientId, facility.trim(), countyCode(county),
                        kmpdc.trim(), specialty.ifBlank { "General Practice" },
                    )
                    // Runs only when apply returns without throwing, so a failed send keeps the
                    // form on screen.
                    onApplied()
                } catch (e: Exception) {
                    // Only an ApiError whose wire is "conflict" gets the duplicate-practice
                    // message; every other failure, including other API errors, is reported as a
                    // connection problem.
                    error = if (e is ApiError && e.wire == "conflict") {
                        "This practice is already registered."
                    } else "Could not send. Check your connection."
                } finally { busy = false }
            }
        }
    }
}
