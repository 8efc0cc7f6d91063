/*
 * Callback that writes each edited sign-in password string directly into its shared state.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

internal class SignInPasswordChanged(
    private val passwordDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        passwordDelegate.value = value
    }
}
