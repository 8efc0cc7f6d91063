package com.drarofen.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Patient record screen: loads the record in the background and shows the
// record, its visits and photos, a notice on error, or a progress indicator.
@Composable
private fun PatientRecordScreen(session: Session, patientId: Int, onBack: () -> Unit) {
    var record by remember { mutableStateOf<PatientRecord?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Keyed on patientId, so the load runs again when the id changes and is cancelled when the
    // screen leaves composition.
    LaunchedEffect(patientId) {
        try {
            // The load runs on the IO dispatcher to keep blocking work off the main thread. The
            // result is assigned back in the effect's own context.
            record = withContext(Dispatchers.IO) { loadRecord(session, patientId) }
        } catch (e: Exception) {
            // An exception with no message falls back to a fixed notice.
            error = e.message ?: "Could not open that record."
        }
    }
    Screen("Patient", onBack) {
        // Copied to a local because a delegated state property cannot be smart-cast, so the null
        // check below can rely on it.
        val rec = record
        // Error is checked first, so a failed load shows the notice instead of a spinner that
        // never ends.
        if (error != null) Notice(error!!, true)
        else if (rec == null) {
            Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = amber)
            }
        } else {
            Text(rec.name, style = MaterialTheme.typography.headlineSmall)
            Text(rec.phone, style = MaterialTheme.typography.bodySmall, color = muted)
            Spacer(Modifier.height(16.dp))
            Eyebrow("Visits with you")
            if (rec.visits.isEmpty()) {
                Text("No visits yet.", style = MaterialTheme.typography.bodySmall, color = muted)
            } else rec.visits.forEach { appt -> Card { AppointmentSummary(appt) } ; Spacer(Modifier.height(8.dp)) }

            Spacer(Modifier.height(8.dp))
            Eyebrow("Photos")
            if (rec.photos.isEmpty()) {
                Text("No photos shared.", style = MaterialTheme.typography.bodySmall, color = muted)
            } else rec.photos.forEach { p ->
                Text(
                    "${p.createdAt.take(10)} · ${p.note.ifBlank { "photo" }} · ${p.status}",
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(vertical = 3.dp),
                )
            }
        }
    }
}
