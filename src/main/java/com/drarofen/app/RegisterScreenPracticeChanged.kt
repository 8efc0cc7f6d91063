/*
 * Callback storing the raw practice text, sent trimmed as facility_name on doctor submit.
 */
package com.drarofen.app

import androidx.compose.runtime.MutableState

internal class RegisterScreenPracticeChanged(
    private val practiceDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        practiceDelegate.value = value
    }
}
