package com.drarofen.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable private fun ProviderAccountScreen(session: Session, provider: Provider, onPatientApp: () -> Unit, onSignedOut: () -> Unit) {
    Screen("Practice", null) {
        Text(provider.name, style = MaterialTheme.typography.headlineSmall)
        // Blank parts are dropped before joining so no stray separator shows; title "Dr" with a
        // blank specialty gives just "Dr".
        Text(listOf(provider.title, provider.specialty).filter { it.isNotBlank() }.joinToString(" · "),
            color = muted, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(6.dp))
        Text(provider.facility, style = MaterialTheme.typography.bodyMedium)
        // The doctor count appears only when it exceeds one; a count of zero or one shows nothing.
        if (provider.colleagues > 1)
            Text("${provider.colleagues} doctors at this clinic", color = muted, style = MaterialTheme.typography.bodySmall)
        // A blank county is left out rather than shown as an empty line.
        if (provider.county.isNotBlank())
            Text(provider.county, color = muted, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(16.dp))
        Card { ProviderAccountCard(provider) }
        Spacer(Modifier.height(14.dp))
        Text("Patients are free. The practice pays for the queue, the records and the monthly codes.",
            color = muted, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(18.dp))
        GhostButton("Open the patient app", onPatientApp)
        Spacer(Modifier.height(10.dp))
        GhostButton("Sign out") { signOutAction(session, onSignedOut) }
    }
}
