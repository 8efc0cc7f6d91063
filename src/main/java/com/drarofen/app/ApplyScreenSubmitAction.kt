/*
 * Submit action for the application form: it sets busyState, clears any earlier error and launches
 * applyScreenSubmit in the given scope, so invoke returns at once. The coroutine later resets
 * busyState and either fills errorState or calls onApplied.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ApplyScreenSubmitAction(
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val onApplied: () -> Unit,
    private val session: Session,
    private val facilityState: MutableState<String>,
    private val countyState: MutableState<String>,
    private val kmpdcState: MutableState<String>,
    private val specialtyState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Set before the coroutine starts, so the busy flag shows immediately.
        busyState.value = true
        errorState.value = null
        scope.launch {
            applyScreenSubmit(
                onApplied = onApplied,
                session = session,
                facilityState = facilityState,
                countyState = countyState,
                kmpdcState = kmpdcState,
                specialtyState = specialtyState,
                errorState = errorState,
                busyState = busyState
            )
        }
    }
}
