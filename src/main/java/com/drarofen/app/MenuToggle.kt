package com.drarofen.app

import androidx.compose.runtime.MutableState

// Opens the menu when closed and closes it when open.
internal fun MenuToggle(menuOpen: MutableState<Boolean>): () -> Unit {
    // Reads then writes the current value, so each call flips it once.
    return { menuOpen.value = !menuOpen.value }
}
