/*
 * Callback that copies each edited email string as typed into its shared state.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

internal class RegisterScreenEmailChanged(
    private val emailDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        emailDelegate.value = value
    }
}
