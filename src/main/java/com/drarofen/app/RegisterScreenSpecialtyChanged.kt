/*
 * Callback storing the raw specialty text; submit sends it trimmed only for doctors.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

internal class RegisterScreenSpecialtyChanged(
    private val specialtyDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        specialtyDelegate.value = value
    }
}
