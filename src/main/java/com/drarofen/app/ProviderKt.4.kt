package com.drarofen.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Draws one queue entry as a card with its time, status, patient, service, notes and actions.
@Composable
private fun QueueCard(item: QueueItem, onPatient: (Int) -> Unit, onStatus: (String) -> Unit) {
    Card {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(item.time, color = amber, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // The weighted spacer pushes the phone number to the right edge.
            Spacer(Modifier.width(10.dp)); QueueStatusPill(item.status); Spacer(Modifier.weight(1f))
            Text(item.phone, color = muted, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.height(6.dp)); Text(item.patient, style = MaterialTheme.typography.bodyLarge)
        Text(item.serviceName, color = muted, style = MaterialTheme.typography.bodySmall)
        // Blank or whitespace-only notes are skipped along with their spacer.
        if (item.notes.isNotBlank()) { Spacer(Modifier.height(4.dp)); Text(item.notes, style = MaterialTheme.typography.bodySmall) }
        if (item.voucher != null) { Spacer(Modifier.height(8.dp)); Pill("Free visit · ${item.voucher}", amber) }
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The viewer's own entry gets a "You" pill instead of a link, so onPatient is never
            // called for it.
            if (item.self) Pill("You", amber)
            else TextButton(onClick = { onPatient(item.id) }) { Text("View patient") }
            Spacer(Modifier.weight(1f))
            // Only a "pending" entry can be confirmed. A pending entry shows both Confirm and Mark
            // seen, because Mark seen appears for every status except "seen".
            if (item.status == "pending") TextButton(onClick = { onStatus("confirmed") }) { Text("Confirm") }
            if (item.status != "seen") TextButton(onClick = { onStatus("seen") }) {
                Text("Mark seen")
            }
        }
    }
}
