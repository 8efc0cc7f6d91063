/*
 * Two Compose screens keep their form input in remembered mutable state and pass the state holders
 * to callback objects instead of inline lambdas. Text changes go through per-field handlers, and
 * the submit objects get the coroutine scope, the busy flag and the nullable error. Each submit
 * button is enabled only while the form passes a check computed during composition, so the check
 * reruns on every keystroke.
 */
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Sign in, or open registration. */
@Composable
fun SignInScreen(session: Session, onSignedIn: () -> Unit, onRegister: () -> Unit) {
    // Coroutines launched in this scope are cancelled when the screen leaves composition, so a
    // sign-in still running at that point is abandoned.
    val scope = rememberCoroutineScope()
    val identifier = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    // The constraints supply the visible height so the column below can be made at least that
    // tall.
    BoxWithConstraints(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
        val minH = maxHeight
        // heightIn(min = minH) lets Arrangement.Center centre short content on screen.
        // verticalScroll keeps taller content, for example with the keyboard open, reachable by
        // scrolling.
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

            // The email keyboard is used even though a phone number is also accepted here.
            Field(identifier.value, SignInIdentifierChanged(identifier), "Phone or email", keyboardType = KeyboardType.Email)
            Field(password.value, SignInPasswordChanged(password), "Password", secret = true)
            // A null error is shown as an empty string.
            Notice(error.value ?: "", true)
            // Whitespace-only input counts as blank, so "   " in either field keeps the button
            // disabled.
            PrimaryButton(
                "Sign in", busy.value,
                enabled = identifier.value.isNotBlank() && password.value.isNotBlank(),
                onClick = SignInAction(scope, busy, error, session, onSignedIn, identifier, password)
            )
            Spacer(Modifier.height(12.dp))
            GhostButton("Create an account", onRegister)
        }
    }
}

/** Registration for patients and practitioners. */
@Composable
fun RegisterScreen(session: Session, onSignedIn: () -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val doctor = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // practitioner extras
    val kmpdc = remember { mutableStateOf("") }
    val specialty = remember { mutableStateOf("") }
    val practice = remember { mutableStateOf("") }
    val county = remember { mutableStateOf("") }

    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    // The length is counted in characters, so "abcdefg" (7) fails and "abcdefgh" (8) passes.
    val passwordOk = password.value.length >= 8
    // Email, specialty, practice and county are never required. For a patient, a name, a phone and
    // an 8-character password are enough. For a practitioner, a KMPDC value of " A12 " trims to
    // "A12", which is 3 characters, so the button stays disabled until a fourth character is
    // added.
    val ready = name.value.isNotBlank() && phone.value.isNotBlank() && passwordOk &&
        (!doctor.value || kmpdc.value.trim().length >= 4)

    Screen("Create an account", onBack) {
        Text(
            if (doctor.value) "Practitioners sign up here. LFC checks your KMPDC number before patients can book you."
            else "We only need a name and a phone number the clinic can reach you on.",
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(14.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Both chips read the one doctor flag, so exactly one of them is shown as selected at
            // any time.
            Chip("I am a patient", !doctor.value, RegisterScreenDoctorOff(doctor))
            Chip("I am a practitioner", doctor.value, RegisterScreenDoctorOn(doctor))
        }
        Spacer(Modifier.height(16.dp))

        Field(name.value, RegisterScreenNameChanged(name), "Full name")
        Field(phone.value, RegisterScreenPhoneChanged(phone), "Phone number, for example 0712345678", keyboardType = KeyboardType.Phone)
        Field(email.value, RegisterScreenEmailChanged(email), "Email (optional)", keyboardType = KeyboardType.Email)
        Field(password.value, RegisterScreenPasswordChanged(password), "Password, at least 8 characters", secret = true)

        // The practitioner fields are composed only while the flag is on. Hiding them does not
        // clear what was typed.
        if (doctor.value) {
            Spacer(Modifier.height(2.dp))
            Text("Your practice", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            Field(kmpdc.value, RegisterScreenKmpdcChanged(kmpdc), "KMPDC number, for example A12345")
            Field(specialty.value, RegisterScreenSpecialtyChanged(specialty), "Specialty, for example Dermatology")
            Field(practice.value, RegisterScreenPracticeChanged(practice), "Clinic name (leave blank for your own practice)")
            Field(county.value, RegisterScreenCountyChanged(county), "County")
        }

        Notice(error.value ?: "", true)
        // The doctor flag is passed along with every field, so the submit object can tell which
        // kind of account to create.
        PrimaryButton(
            "Create account", busy.value, enabled = ready,
            onClick = RegisterScreenSubmit(
                scope, busy, error, session, onSignedIn, name, phone, email, password,
                doctor, kmpdc, specialty, practice, county
            )
        )
    }
}
