package com.drarofen.app

private class SelectSlotAction(private val day: java.time.LocalDate, private val date: androidx.compose.runtime.MutableState<java.time.LocalDate>, private val time: androidx.compose.runtime.MutableState<String>) : () -> Unit {
    override fun invoke() {
        date.value = day
        // A new day always clears the time, so the previous day's time is not kept.
        time.value = ""
    }
}
