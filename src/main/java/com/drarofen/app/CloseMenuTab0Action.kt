/*
 * Sets the menu state to closed and selects tab 0, both in one call.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

private class CloseMenuTab0Action(private val menuOpen: MutableState<Boolean>, private val tab: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        tab.value = 0
    }
}
