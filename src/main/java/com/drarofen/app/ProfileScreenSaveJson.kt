/*
 * Builds the update body from the trimmed name and email fields and passes it to Api.patch for /me
 * with the session token, returning the JSON reply.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ProfileScreenSaveJson(private val session: Session, private val nameState: MutableState<String>, private val emailState: MutableState<String>) : suspend (CoroutineScope) -> JSONObject {
  override suspend fun invoke(scope: CoroutineScope): JSONObject {
    val body = JSONObject().put("name", nameState.value.trim()).put("email", emailState.value.trim())
    return Api.patch("/me", body, session.token)
  }
}
