/*
 * Shows a provider's account status inside a column: a colored pill and a fixed monthly price on
 * one row, then a subscription line, then the free-visit usage. A "pending" status takes
 * precedence over the active flag in both the pill and the subscription message.
 */
package com.drarofen.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.ProviderAccountStatusContent(provider: Provider) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Pill(
            text = when {
                provider.status == "pending" -> "Awaiting verification"
                provider.active -> "Active"
                else -> "Subscription ended"
            },
            color = when {
                provider.status == "pending" -> amber
                provider.active -> success
                else -> danger
            },
        )
        // The weighted spacer takes the row's leftover width, which pushes the price to the right
        // edge.
        Spacer(Modifier.weight(1f))
        Text("KES 3,000 / month", color = muted, style = MaterialTheme.typography.bodySmall)
    }
    Spacer(Modifier.height(10.dp))
    // Uses the paid date first and falls back to the trial end only when no paid date exists.
    val until = provider.paidUntil ?: provider.trialEnds
    Text(
        when {
            provider.status == "pending" -> "Send your KMPDC number to Brightwell Health to be verified."
            // until can come from trialEnds only when paidUntil is null, so this branch means a
            // trial; for example, paidUntil null with trialEnds set shows the trial text.
            until != null && provider.paidUntil == null -> "Free trial until ${until}."
            until != null -> "Paid until ${until}."
            else -> "No subscription on this practice yet."
        },
        style = MaterialTheme.typography.bodySmall,
    )
    Spacer(Modifier.height(8.dp))
    Text(
        "Free visits this month: ${provider.vouchersUsed} of ${provider.voucherCap}",
        color = muted,
        style = MaterialTheme.typography.bodySmall,
    )
}
