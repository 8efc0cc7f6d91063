/*
 * Flips the menu-open flag on each call, so repeated calls alternate between open and closed.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

private class ToggleMenuAction(private val menuOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menuOpen.value = !menuOpen.value
    }
}
