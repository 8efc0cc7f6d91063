/*
 * Runs the profile save as a coroutine. The request runs on the IO dispatcher, and the returned
 * user object updates the session name and email. It then sets either a success message or an
 * error.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProfileScreenSaveJob(private val session: Session, private val nameState: MutableState<String>, private val emailState: MutableState<String>, private val messageState: MutableState<String?>, private val errorState: MutableState<String?>, private val busy: MutableState<Boolean>) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    try { val body = withContext(Dispatchers.IO, ProfileScreenSaveJson(session, nameState, emailState))
      val user = Api.user(body)
      session.name = user.optString("name")
      session.email = user.optString("email", "")
      messageState.value = "Saved."
    } catch (e: Exception) { errorState.value = e.message ?: "Could not save." } finally { busy.value = false }
  }
}
