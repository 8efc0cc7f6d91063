package com.drarofen.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import java.time.LocalDate

/** Today and the next twenty days as chips; the chosen one is shown as selected. */
class DateRow(
    private val dateState: MutableState<LocalDate>,
    private val timeState: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(row: LazyListScope) {
        // The range is inclusive, so this yields 21 days: today plus twenty more.
        val days = (0..20).map { LocalDate.now().plusDays(it.toLong()) }
        row.items(days) { day ->
            Chip(day.format(dayFormat), day == dateState.value) {
                dateState.value = day
                // A new day clears the chosen time, so no slot picked for another day carries
                // over.
                timeState.value = ""
            }
        }
    }
}
