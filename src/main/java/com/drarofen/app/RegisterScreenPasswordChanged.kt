/*
 * Callback storing each password edit as typed; submit sends it without trimming either.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

internal class RegisterScreenPasswordChanged(
    private val passwordDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        passwordDelegate.value = value
    }
}
