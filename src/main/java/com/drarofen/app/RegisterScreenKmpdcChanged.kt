/*
 * Callback storing the raw kmpdc text; trimming and uppercasing happen only at submit.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

internal class RegisterScreenKmpdcChanged(
    private val kmpdcDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        kmpdcDelegate.value = value
    }
}
