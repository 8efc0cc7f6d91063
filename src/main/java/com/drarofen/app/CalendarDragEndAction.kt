package com.drarofen.app

import androidx.compose.runtime.MutableState
import java.time.YearMonth

private class CalendarDragEndAction(
    private val onMonth: (YearMonth) -> Unit,
    private val month: YearMonth,
    private val dragState: MutableState<Float>
) : () -> Unit {
    override fun invoke() {
        // A horizontal swipe beyond the threshold moves to the previous or next month
        if (dragState.value > 70f) {
            // A total between -70 and 70 inclusive leaves the month unchanged.
            onMonth(month.minusMonths(1))
        } else if (dragState.value < -70f) {
            onMonth(month.plusMonths(1))
        }
        // Reset so the next gesture starts from zero.
        dragState.value = 0f
    }
}
