/*
 * Adds each drag delta to dragState and consumes the change; CalendarDragEndAction later compares
 * the running total with ±70 and resets it.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

private class CalendarDragHandler(
    private val dragState: MutableState<Float>
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, amount: Float) {
        dragState.value += amount
        change.consume()
    }
}
