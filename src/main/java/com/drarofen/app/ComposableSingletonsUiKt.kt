package com.drarofen.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsUiKt {
  /**
   * The icon's "Back" description is what accessibility services read aloud.
   */
  internal val lambda_1: @Composable () -> Unit = {
    Icon(Icons.Rounded.ArrowBack, "Back", tint = cream)
  }
}
