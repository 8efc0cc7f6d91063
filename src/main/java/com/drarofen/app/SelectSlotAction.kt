/*
 * Sets the date state to its day and clears the time state, so a time must be chosen again.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState
import java.time.LocalDate

private class SelectSlotAction(private val day: LocalDate, private val date: MutableState<LocalDate>, private val time: MutableState<String>) : () -> Unit {
    override fun invoke() {
        date.value = day
        time.value = ""
    }
}
