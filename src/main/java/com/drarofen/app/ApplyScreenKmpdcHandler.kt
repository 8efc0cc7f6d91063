/*
 * Text-change callback that stores kmpdc input uppercased with Locale.ROOT, so device language
 * cannot change the letters, and cut to 40 characters.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState
import java.util.Locale

private class ApplyScreenKmpdcHandler(
    private val kmpdcState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        kmpdcState.value = value.uppercase(Locale.ROOT).take(40)
    }
}
