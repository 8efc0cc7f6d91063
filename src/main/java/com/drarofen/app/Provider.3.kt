package com.drarofen.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.List
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Redeem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Row of tabs that highlights the current tab and reports the tab the user picks.
@Composable
private fun ProviderBar(current: Int, onPick: (Int) -> Unit) {
    // Only the top corners are rounded. The same shape is used for the clip and the border so the
    // outline follows the clipped edge.
    val shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
    Row(
        Modifier.fillMaxWidth()
            .clip(shape)
            .background(Color(0xF21C1815))
            .border(1.dp, glassBorder, shape)
            .padding(start = 4.dp, end = 4.dp, top = 8.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically
    ) {
        // The first value of each triple is the index passed to onPick and compared with current.
        // A current outside 0..2 highlights no tab.
        listOf(Triple(0, Icons.Rounded.List, "Queue"), Triple(1, Icons.Rounded.Redeem, "Redeem"), Triple(2, Icons.Rounded.Person, "Practice")).forEach { (i, ic, label) ->
            val sel = current == i
            // weight(1f) gives each tab an equal share of the row. clip comes before clickable so
            // the press ripple keeps the rounded corners.
            Column(
                Modifier.weight(1f).clip(RoundedCornerShape(16.dp)).clickable { onPick(i) }.padding(vertical = 2.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The pill background shows only behind the selected icon. The label also serves
                // as the icon's content description.
                Box(
                    Modifier.width(54.dp).height(30.dp).clip(RoundedCornerShape(15.dp))
                        .background(if (sel) Color.White.copy(alpha = 0.14f) else Color.Transparent),
                    contentAlignment = Alignment.Center
                ) { Icon(ic, label, Modifier.size(22.dp), tint = if (sel) amber else muted.copy(alpha = 0.7f)) }
                Spacer(Modifier.height(2.dp))
                Text(label, color = if (sel) cream else muted.copy(alpha = 0.7f), fontSize = 11.sp, fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal)
            }
        }
    }
}
