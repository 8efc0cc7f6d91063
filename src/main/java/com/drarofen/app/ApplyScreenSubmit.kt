/*
 * Runs one application attempt: success calls onApplied, any Exception's message lands in
 * errorState, and busyState is cleared on both paths.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

suspend fun applyScreenSubmit(
    onApplied: () -> Unit,
    session: Session,
    facilityState: MutableState<String>,
    countyState: MutableState<String>,
    kmpdcState: MutableState<String>,
    specialtyState: MutableState<String>,
    errorState: MutableState<String?>,
    busyState: MutableState<Boolean>
) {
    try {
        applyScreenApply(
            session = session,
            facilityState = facilityState,
            countyState = countyState,
            kmpdcState = kmpdcState,
            specialtyState = specialtyState
        )
        // The Provider returned by the request is not kept.
        onApplied()
    } catch (error: Exception) {
        // An exception with a null message gets this fixed fallback text.
        errorState.value = error.message ?: "Could not send the application."
    } finally {
        busyState.value = false
    }
}
