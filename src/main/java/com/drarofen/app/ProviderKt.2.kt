package com.drarofen.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ClinicHeader(provider: Provider, bookedToday: Int, onToggle: (Boolean) -> Unit) {
    // Clipping before the background keeps the gradient inside the rounded corners, and padding
    // comes last so content sits inside the border.
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp))
        .background(Brush.linearGradient(listOf(Amber, AmberDeep)))
        .border(1.dp, Color.White.copy(alpha = 0.30f), RoundedCornerShape(22.dp)).padding(16.dp)) {
        Text(provider.facility, color = Color(0xFF241A0B), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // trim drops the stray space when title or name is empty, so title "" with name "Ama"
        // gives "Ama · " plus the specialty.
        Text("${provider.title} ${provider.name}".trim() + " · " + provider.specialty, color = Color(0xFF241A0B).copy(alpha = 0.72f), fontSize = 12.sp)
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weighted text column takes the leftover width, keeping the switch at the end.
            Column(Modifier.weight(1f)) {
                Text(if (provider.available) "Available for bookings" else "Not taking bookings", color = Color(0xFF241A0B), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Text(if (provider.available) "Patients can book you" else "Patients cannot book you right now", color = Color(0xFF241A0B).copy(alpha = 0.7f), fontSize = 11.sp)
            }
            // The switch only shows provider.available, so it does not move until the caller
            // updates the provider through onToggle.
            Switch(
                checked = provider.available, onCheckedChange = onToggle,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White, checkedTrackColor = Color(0xFF241A0B),
                    uncheckedThumbColor = Color(0xFF241A0B), uncheckedTrackColor = Color.White.copy(alpha = 0.55f),
                ),
            )
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Equal weights give the three stats the same width whatever their numbers.
            HeaderStat("$bookedToday", "Booked today", Modifier.weight(1f))
            HeaderStat("${provider.vouchersLeft}", "Free visits", Modifier.weight(1f))
            HeaderStat("${provider.colleagues}", "Doctors", Modifier.weight(1f))
        }
    }
}
