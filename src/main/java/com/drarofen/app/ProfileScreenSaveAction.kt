/*
 * Starts a profile save: it sets busy and clears earlier feedback, then launches
 * ProfileScreenSaveJob in the given scope with the same state holders.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ProfileScreenSaveAction(private val scope: CoroutineScope, private val session: Session, private val nameState: MutableState<String>, private val emailState: MutableState<String>, private val messageState: MutableState<String?>, private val errorState: MutableState<String?>, private val busy: MutableState<Boolean>) : () -> Unit {
  /**
   * Both messages are cleared first, so only the outcome of this save is shown.
   */
  override fun invoke() { busy.value = true; errorState.value = null; messageState.value = null
    scope.launch(block = ProfileScreenSaveJob(session, nameState, emailState, messageState, errorState, busy)) }
}
