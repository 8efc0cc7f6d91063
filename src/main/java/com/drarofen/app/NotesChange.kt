/*
 * Writes each edit of the notes text into the shared notes state.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

/** Keeps the notes field's text. */
class NotesChange(
    private val notesState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        notesState.value = value
    }
}
