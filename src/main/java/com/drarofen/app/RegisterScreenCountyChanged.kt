/*
 * Callback that stores each new county text, untrimmed, into the shared form state.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

internal class RegisterScreenCountyChanged(
    private val countyDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        countyDelegate.value = value
    }
}
