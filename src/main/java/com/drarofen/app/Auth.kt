package com.drarofen.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** Sign in, or open registration. */
@Composable
fun SignInScreen(session: Session, onSignedIn: () -> Unit, onRegister: () -> Unit) {
    val scope = rememberCoroutineScope()
    var identifier by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // maxHeight is read here because the scrolling column below gets unbounded height, so
    // fillMaxSize there could not learn the screen size.
    BoxWithConstraints(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
        val minH = maxHeight
        // The minimum height equals the visible area, so Arrangement.Center centres short content
        // on screen while taller content still scrolls.
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .heightIn(min = minH)
                .padding(vertical = 20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.logo),
                contentDescription = "Lakeview Family Clinic",
                modifier = Modifier.size(104.dp).clip(CircleShape)
            )
            Spacer(Modifier.height(18.dp))
            Eyebrow("Lakeview Family Clinic")
            Text(
                "Health care in your pocket", style = MaterialTheme.typography.displaySmall,
                modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(10.dp))
            Text(
                "Book a visit, send a skin photo for review and keep your appointments in one place.",
                style = MaterialTheme.typography.bodySmall, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(12.dp))
            Pill("One free visit every month", success)
            Spacer(Modifier.height(22.dp))

            Field(identifier, { identifier = it }, "Phone or email", keyboardType = KeyboardType.Email)
            Field(password, { password = it }, "Password", secret = true)
            Notice(error ?: "", true)
            // The button stays disabled until both fields hold non-whitespace text, and busy is
            // set before the request so it cannot be sent twice while one is pending.
            PrimaryButton("Sign in", busy, enabled = identifier.isNotBlank() && password.isNotBlank()) {
                busy = true; error = null
                scope.launch {
                    NetClient.signIn(identifier, password)
                        .onSuccess {
                            // The session is started before the callback so whatever onSignedIn
                            // shows already sees the token and patient.
                            session.start(it.access_token, it.patient)
                            onSignedIn()
                        }
                        .onFailure { error = it.message ?: "Sign-in failed." }
                    // Reached after either outcome, so the button works again after a failed
                    // attempt.
                    busy = false
                }
            }
            Spacer(Modifier.height(12.dp))
            GhostButton("Create an account", onRegister)
        }
    }
}

/** Registration for patients and practitioners. */
@Composable
fun RegisterScreen(session: Session, onSignedIn: () -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Picks the role sent and whether the practitioner fields are shown and required.
    var doctor by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // practitioner extras
    var kmpdc by remember { mutableStateOf("") }
    var specialty by remember { mutableStateOf("") }
    var practice by remember { mutableStateOf("") }
    var county by remember { mutableStateOf("") }

    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Length counts characters as typed, spaces included, since the password is never trimmed.
    val passwordOk = password.length >= 8
    // Practitioners also need a KMPDC number of at least 4 characters after trimming, so "A12345"
    // passes and " A12 " does not; specialty, clinic and county stay optional.
    val ready = name.isNotBlank() && phone.isNotBlank() && passwordOk &&
        (!doctor || kmpdc.trim().length >= 4)

    Screen("Create an account", onBack) {
        Text(
            if (doctor) "Practitioners sign up here. LFC checks your KMPDC number before patients can book you."
            else "We only need a name and a phone number the clinic can reach you on.",
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(14.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Chip("I am a patient", !doctor) { doctor = false }
            Chip("I am a practitioner", doctor) { doctor = true }
        }
        Spacer(Modifier.height(16.dp))

        Field(name, { name = it }, "Full name")
        Field(phone, { phone = it }, "Phone number, for example 0712345678", keyboardType = KeyboardType.Phone)
        Field(email, { email = it }, "Email (optional)", keyboardType = KeyboardType.Email)
        Field(password, { password = it }, "Password, at least 8 characters", secret = true)

        if (doctor) {
            Spacer(Modifier.height(2.dp))
            Text("Your practice", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            Field(kmpdc, { kmpdc = it }, "KMPDC number, for example A12345")
            Field(specialty, { specialty = it }, "Specialty, for example Dermatology")
            Field(practice, { practice = it }, "Clinic name (leave blank for your own practice)")
            Field(county, { county = it }, "County")
        }

        Notice(error ?: "", true)
        PrimaryButton("Create account", busy, enabled = ready) {
            busy = true; error = null
            scope.launch {
                // Name and phone are trimmed, and optional fields are sent as null when blank
                // rather than as empty strings; the password goes exactly as typed.
                val req = RegisterReq(
                    full_name = name.trim(), phone = phone.trim(),
                    email = email.trim().ifBlank { null },
                    password = password, role = if (doctor) "doctor" else "patient",
                    kmpdc_number = kmpdc.trim().ifBlank { null },
                    specialty = specialty.trim().ifBlank { null },
                    practice_name = practice.trim().ifBlank { null },
                    county = county.trim().ifBlank { null }
                )
                NetClient.register(req).fold(
                    onSuccess = {
                        session.start(it.access_token, it.patient); onSignedIn()
                    },
                    onFailure = { error = it.message ?: "Could not create the account." }
                )
                // Runs after success or failure, re-enabling the button.
                busy = false
            }
        }
    }
}
