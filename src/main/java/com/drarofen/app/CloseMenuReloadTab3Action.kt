/*
 * Closes the menu, selects tab 3 and increments the refresh counter.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class CloseMenuReloadTab3Action(
    private val menuOpen: MutableState<Boolean>,
    private val tab: MutableState<Int>,
    private val refresh: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        tab.value = 3
        // Incrementing gives the counter a new value on every call, even when tab 3 is already
        // selected.
        refresh.intValue = refresh.intValue + 1
    }
}
