/*
 * Callback that clears the shared doctor flag, so submit sends no doctor fields.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

internal class RegisterScreenDoctorOff(
    private val doctorDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        doctorDelegate.value = false
    }
}
