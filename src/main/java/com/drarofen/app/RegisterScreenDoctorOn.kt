/*
 * Callback that sets the shared doctor flag, so submit adds the doctor fields.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

internal class RegisterScreenDoctorOn(
    private val doctorDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        doctorDelegate.value = true
    }
}
