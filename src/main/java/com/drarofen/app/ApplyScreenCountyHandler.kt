/*
 * Text-change callback that stores each new county value unchanged in the county state.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

private class ApplyScreenCountyHandler(
    private val countyState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        countyState.value = value
    }
}
