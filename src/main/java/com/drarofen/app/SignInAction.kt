/*
 * Performs sign-in as a callable object. Invoking it sets busy, clears the error, then launches a
 * coroutine on the given scope. That coroutine posts the trimmed identifier and the raw password
 * to /auth/login on the IO dispatcher, then saves the returned user and token into the session and
 * calls onSignedIn. Because it implements () -> Unit, it can be passed anywhere a plain click
 * callback is expected.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class SignInAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val session: Session,
    private val onSignedIn: () -> Unit,
    private val identifier: MutableState<String>,
    private val password: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        busy.value = true
        error.value = null
        scope.launch {
            // Any exception from the request, from parsing the user, or from saving the session is
            // caught below, so onSignedIn only runs after all three succeed.
            try {
                val response = withContext(Dispatchers.IO) {
                    Api.post(
                        "/auth/login",
                        JSONObject()
                            .put("identifier", identifier.value.trim())
                            .put("password", password.value)
                    )
                }
                val user = Api.user(response)
                session.save(user, response.optString("token"))
                onSignedIn()
            } catch (e: Exception) {
                // An exception without a message falls back to a generic text. The finally block
                // clears busy on success and on failure alike.
                error.value = e.message ?: "Could not sign in."
            } finally {
                busy.value = false
            }
        }
    }
}
