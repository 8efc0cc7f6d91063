/*
 * Keeps one slot's text and, when tapped, stores it as the chosen time.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

/** Picks the tapped time slot. */
class TimeSlotClick(
    private val slot: String,
    private val timeState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        timeState.value = slot
    }
}
