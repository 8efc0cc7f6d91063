package com.drarofen.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Notifications screen: loads clinic notices and shows loading, error and list content.
@Composable
private fun NotificationsScreen(session: Session, onBack: () -> Unit) {
    var items   by remember { mutableStateOf<List<ClinicNotice>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error   by remember { mutableStateOf<String?>(null) }

    // Unit key runs the fetch once when the screen enters composition; recomposition and a new
    // session value do not trigger a reload.
    LaunchedEffect(Unit) {
        try { items = withContext(Dispatchers.IO) { fetchNotifications(session) } }
        catch (e: Exception) { error = e.message ?: "Could not load notifications." }
        // Sits after try/catch so the spinner clears on both success and failure.
        loading = false
    }

    Screen("Notifications", onBack) {
        // Branch order matters: loading hides everything, and an error shows even when items is
        // empty.
        when {
            loading             -> Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = amber) }
            // The delegated state property cannot be smart-cast, hence the non-null assertion
            // after the check.
            error != null       -> Text(error!!, color = danger, style = MaterialTheme.typography.bodySmall)
            items.isEmpty()     -> GlassSurface {
                Text("No notifications yet.", Modifier.padding(16.dp), color = muted, style = MaterialTheme.typography.bodySmall)
            }
            else                -> items.forEach { n ->
                GlassSurface {
                    Column(Modifier.padding(14.dp)) { NoticeContent(n) }
                }
                Spacer(Modifier.height(10.dp))
            }
        }
    }
}

@Composable
private fun NoticeContent(n: ClinicNotice) {
    Text(n.title, color = ink, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    Text(n.message, color = muted, style = MaterialTheme.typography.bodySmall)
    // Without a sender name the timestamp is also omitted.
    if (n.sentByName.isNotBlank()) Text("Sent by ${n.sentByName} · ${formatIso(n.sentAt)}", color = mutedDim, style = MaterialTheme.typography.labelSmall)
}
