/*
 * Sends the session token and the four trimmed form fields to Api.applyPractice and returns the
 * resulting Provider.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun applyScreenApply(
    session: Session,
    facilityState: MutableState<String>,
    countyState: MutableState<String>,
    kmpdcState: MutableState<String>,
    specialtyState: MutableState<String>
): Provider {
    // Switches to the IO dispatcher so the API call runs off the caller's thread.
    return withContext(Dispatchers.IO) {
        Api.applyPractice(
            token = session.token,
            facility = facilityState.value.trim(),
            county = countyState.value.trim(),
            kmpdc = kmpdcState.value.trim(),
            specialty = specialtyState.value.trim()
        )
    }
}
