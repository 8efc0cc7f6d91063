/*
 * Writes the given tab index into shared state as is, with no range check.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

private class SetTabAction(private val tab: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(target: Int) {
        tab.value = target
    }
}
