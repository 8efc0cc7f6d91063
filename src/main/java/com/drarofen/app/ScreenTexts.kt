/*
 * Supplies fixed screen text as ready-made Compose lambdas, typed with ColumnScope or RowScope
 * receivers so callers can pass them straight into matching content slots.
 */
package com.drarofen.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ScreenTexts {
  /** Visits' empty state. */
  internal val noVisits: @Composable ColumnScope.() -> Unit = {
    Text("No visits yet. Book one from the Book tab.", color = muted, style = MaterialTheme.typography.bodySmall)
  }

  /**
   * These labels take RowScope receivers to fit row content slots such as a button's; only their
   * text and color differ.
   */
  internal val copyCodeLabel: @Composable RowScope.() -> Unit = {
    Text("Copy code", color = amber)
  }

  internal val chooseLabel: @Composable RowScope.() -> Unit = {
    Text("Choose", color = amber)
  }

  internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = danger)
  }
}
