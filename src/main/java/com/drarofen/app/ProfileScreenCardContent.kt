/*
 * Renders the practice section of a profile card inside a column. A heading is always shown. With
 * a practice present, it shows the practice name and a status line. Without one, it shows a short
 * pitch and a button that runs onApply.
 */
package com.drarofen.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.ProfileScreenCardContent(practiceNow: Provider?, onApply: () -> Unit) {
    Eyebrow("Your practice")
      if (practiceNow != null) {
        Text(text = practiceNow.name, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(3.dp))
        // An inactive practice shows the renewal notice in place of its facility, so the facility
        // line is hidden once the subscription has ended.
        Text(text = if (practiceNow.active) practiceNow.facility else "Subscription ended — renew to see patients.", color = muted, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(2.dp))
      } else {
        Text(text = "Run your clinic on ADM — the queue, the patient records and the monthly free-visit codes.", style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(10.dp))
        GhostButton("Join as a practice", onApply)
      }
}
