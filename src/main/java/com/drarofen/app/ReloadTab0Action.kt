/*
 * Selects tab 0 and increments the refresh counter, so a reload is signalled even when tab 0 is
 * already shown.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class ReloadTab0Action(private val tab: MutableState<Int>, private val refresh: MutableIntState) : () -> Unit {
    override fun invoke() {
        tab.value = 0
        refresh.intValue = refresh.intValue + 1
    }
}
