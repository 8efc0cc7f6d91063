/*
 * Returns a callback that closes the menu by writing false to its shared state.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

// Closes the menu.
internal fun CloseMenu(menuOpen: MutableState<Boolean>): () -> Unit {
    // Calling it again leaves the menu closed, since it sets false rather than toggling.
    return fun() { menuOpen.value = false }
}
