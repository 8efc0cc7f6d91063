package com.drarofen.app

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * action comes last so callers can pass it as a trailing lambda.
 */
data class MenuEntry(
    val label: String,
    val icon: ImageVector,
    val danger: Boolean = false,
    val action: () -> Unit,
)
