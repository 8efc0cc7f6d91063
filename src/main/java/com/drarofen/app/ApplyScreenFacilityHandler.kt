/*
 * Text-change callback that stores each new facility value unchanged in the facility state.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

private class ApplyScreenFacilityHandler(
    private val facilityState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        facilityState.value = value
    }
}
