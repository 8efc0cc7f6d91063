package com.drarofen.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Rounded, translucent tile showing a bold value above a smaller one-line label.
@Composable
private fun HeaderStat(value: String, label: String, modifier: Modifier = Modifier) {
    // Clip comes before background so the translucent fill follows the rounded corners; padding
    // comes last so it insets the text, not the fill. Horizontal padding is zero, so the tile's
    // width comes from the caller's modifier.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White.copy(alpha = 0.24f))
            .padding(horizontal = 0.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(value, color = Color(0xFF241A0B), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // maxLines = 1 cuts a long label instead of wrapping it, which keeps the tile's height
        // fixed. The label reuses the value's color at 70% alpha.
        Text(label, color = Color(0xFF241A0B).copy(alpha = 0.7f), fontSize = 10.sp, maxLines = 1)
    }
}
