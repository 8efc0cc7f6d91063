/*
 * Selects tab 3 and increments the refresh counter, so a reload is signalled even when tab 3 is
 * already shown.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class ReloadTab3Action(private val tab: MutableState<Int>, private val refresh: MutableIntState) : () -> Unit {
    override fun invoke() {
        tab.value = 3
        refresh.intValue = refresh.intValue + 1
    }
}
