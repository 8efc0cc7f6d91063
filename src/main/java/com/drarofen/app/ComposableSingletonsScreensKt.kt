package com.drarofen.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Built once with the object, so every caller shares these lambda instances.
 */
internal object ComposableSingletonsScreensKt {
  internal val lambda_1: @Composable ColumnScope.() -> Unit = ComposableSingletonsScreensKt1

  internal val lambda_2: @Composable RowScope.() -> Unit = {
    Text("Copy code", color = amber)
  }

  internal val lambda_3: @Composable RowScope.() -> Unit = {
    Text("Choose", color = amber)
  }

  /**
   * Cancel uses danger, not amber.
   */
  internal val lambda_4: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = danger)
  }
}
