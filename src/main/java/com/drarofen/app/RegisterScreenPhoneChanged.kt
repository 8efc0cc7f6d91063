/*
 * Callback storing the raw phone text; submit trims it before it is sent.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

internal class RegisterScreenPhoneChanged(
    private val phoneDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        phoneDelegate.value = value
    }
}
