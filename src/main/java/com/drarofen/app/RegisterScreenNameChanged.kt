/*
 * Callback storing the raw name text; trimming happens later, when the form is submitted.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

internal class RegisterScreenNameChanged(
    private val nameDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        nameDelegate.value = value
    }
}
