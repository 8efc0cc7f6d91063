/*
 * Stores a back-arrow icon as a Compose lambda, with a "Back" content description for
 * accessibility and the cream tint.
 */
package com.drarofen.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object UiIcons {
  internal val backArrow: @Composable () -> Unit = {
    Icon(Icons.Rounded.ArrowBack, "Back", tint = cream)
  }
}
