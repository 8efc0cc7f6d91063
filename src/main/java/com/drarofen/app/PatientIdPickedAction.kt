/*
 * Stores the picked patient id in shared state, replacing any earlier selection.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

private class PatientIdPickedAction(private val patientId: MutableState<Int?>) : (Int) -> Unit {
    override fun invoke(id: Int) {
        patientId.value = id
    }
}
