/*
 * Sends the registration form: invoke raises busy and clears the old error, then a coroutine
 * builds a JSON body from the shared field states, posts it on the IO dispatcher, saves the
 * returned user and token in the session and calls onSignedIn. Any exception becomes the error
 * text, and busy is lowered in finally on success or failure.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class RegisterScreenSubmit(
    private val scope: CoroutineScope,
    private val busyDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String?>,
    private val session: Session,
    private val onSignedIn: () -> Unit,
    private val nameDelegate: MutableState<String>,
    private val phoneDelegate: MutableState<String>,
    private val emailDelegate: MutableState<String>,
    private val passwordDelegate: MutableState<String>,
    private val doctorDelegate: MutableState<Boolean>,
    private val kmpdcDelegate: MutableState<String>,
    private val specialtyDelegate: MutableState<String>,
    private val practiceDelegate: MutableState<String>,
    private val countyDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        busyDelegate.value = true
        errorDelegate.value = null
        scope.launch {
            try {
                // Fields are read when the coroutine runs; text is trimmed but the password goes
                // as typed.
                val body = JSONObject()
                    .put("name", nameDelegate.value.trim())
                    .put("phone", phoneDelegate.value.trim())
                    .put("email", emailDelegate.value.trim())
                    .put("password", passwordDelegate.value)
                // Doctors send their registration and practice details as well
                if (doctorDelegate.value) {
                    // For example, kmpdc text " ab12 " is sent as "AB12".
                    body.put("role", "doctor")
                        .put("kmpdc_no", kmpdcDelegate.value.trim().uppercase())
                        .put("specialty", specialtyDelegate.value.trim())
                        .put("facility_name", practiceDelegate.value.trim())
                        .put("county", countyDelegate.value.trim())
                }
                // Only the request leaves the scope's dispatcher; the state writes around it stay
                // on the scope's context.
                val response = withContext(Dispatchers.IO) { Api.post("/auth/register", body) }
                session.save(Api.user(response), response.optString("token"))
                onSignedIn()
            } catch (e: Exception) {
                // Failures in the request, save or onSignedIn land here; a null message falls back
                // to the fixed text.
                errorDelegate.value = e.message ?: "Could not create the account."
            } finally {
                busyDelegate.value = false
            }
        }
    }
}
