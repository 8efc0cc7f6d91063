/*
 * Resets the shared patient id state to null when invoked.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

private class ClearPatientAction(private val patientId: MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        patientId.value = null
    }
}
