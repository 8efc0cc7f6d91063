package com.drarofen.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// A small dot and a circular arrow button used by the clinic calendar.

@Composable
private fun CalendarDot(color: Color) {
    // Clipping before the background is what makes the 4.5dp dot round.
    Box(
        Modifier
            .size(4.5.dp)
            .clip(CircleShape)
            .background(color)
    )
}

@Composable
private fun CalendarArrow(label: String, onClick: () -> Unit) {
    // Clip comes before background and clickable, so both the fill and the press ripple stay
    // inside the circle.
    Box(
        Modifier
            .size(30.dp)
            .clip(CircleShape)
            .background(Color(0x141F1B17))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Same ink as the button fill, which uses it at alpha 0x14, about 8% opacity.
        Text(label, color = Color(0xFF1F1B17), fontSize = 17.sp, fontWeight = FontWeight.Medium)
    }
}
