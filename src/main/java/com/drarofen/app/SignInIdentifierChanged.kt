/*
 * Callback that writes each edited sign-in identifier string directly into its shared state.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

internal class SignInIdentifierChanged(
    private val identifierDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        identifierDelegate.value = value
    }
}
