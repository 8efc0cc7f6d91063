/*
 * Maps a service's category slug to an icon and an accent colour, then uses both to draw one
 * selectable row per service. The row keeps no state of its own: the caller decides which card is
 * selected and receives taps through onClick. Slugs that neither mapping knows fall back to the
 * info icon and the amber tint, so an unknown category still renders. Pill also supplies the
 * card's optional badge, while CodeBlock stands apart as a framed line of large monospace text.
 */
package com.drarofen.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ─── Reusable components ────────────────────────────────────────────────────────
// Small building blocks: a category icon/colour mapping, a small coloured pill
// label, the tappable service card (with its checkmark state), and a monospace
// code display block.

/** Pick a recognisable icon for each service category slug. */
fun serviceIcon(slug: String): ImageVector = when (slug) {
    "consultation" -> Icons.Filled.Person
    "dermatology" -> Icons.Filled.Star
    "skin-review" -> Icons.Filled.Search
    "wound-care" -> Icons.Filled.Build
    "family-planning" -> Icons.Filled.Home
    "antenatal" -> Icons.Filled.Favorite
    "child-health" -> Icons.Filled.Face
    "lab" -> Icons.Filled.List
    else -> Icons.Filled.Info
}

/** Accent colour for each service category slug. */
fun serviceTint(slug: String): Color = when (slug) {
    "dermatology" -> Color(0xFFE0716B)
    "skin-review" -> amber
    "consultation" -> Color(0xFF57C2B4)
    "wound-care" -> Color(0xFFE09A55)
    "child-health" -> Color(0xFF6FB1E8)
    "family-planning" -> Color(0xFFA48BE0)
    "lab" -> success
    "antenatal" -> Color(0xFFE58FB0)
    else -> amber
}

/** A small coloured label. */
@Composable
fun Pill(text: String, color: Color) {
    // RoundedCornerShape(50) is a percentage of each corner, so a label of any width becomes a
    // full capsule. The fill is the text colour at 16% opacity, so fill and text always match.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.16f))
            .padding(horizontal = 9.dp, vertical = 4.dp)
    ) {
        // The text is upper-cased before display, so callers may pass any casing; "new" shows as
        // "NEW".
        Text(
            text.uppercase(),
            color = color,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.6.sp,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/** The tappable service row. */
@Composable
fun ServiceCard(
    service: Service,
    selected: Boolean,
    badge: String?,
    onClick: () -> Unit
) {
    // The tint is computed once and used for both the icon tile's background and the icon itself,
    // so the two always follow the same slug.
    val tint = serviceTint(service.slug)
    // Selection changes only the fill and the border. The whole card is the click target, so
    // tapping a card that is already selected still calls onClick, and the caller decides what
    // that means.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        shape = RoundedCornerShape(20.dp),
        color = if (selected) surfaceHigh else surfaceDark,
        border = BorderStroke(1.dp, if (selected) amber else Color(0xFF2E2822))
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // The tile is 46 dp and the centred icon inside it is 23 dp, half its size.
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .clip(RoundedCornerShape(15.dp))
                    .background(tint.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center
            ) {
                // contentDescription is null because the icon only repeats the category, and the
                // service name beside it carries the meaning.
                Icon(
                    imageVector = serviceIcon(service.slug),
                    contentDescription = null,
                    tint = tint,
                    modifier = Modifier.size(23.dp)
                )
            }
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives this column all the width left after the tile, the spacers and the
            // trailing icon. Long names therefore wrap instead of pushing the check icon out of
            // the row.
            Column(Modifier.weight(1f)) {
                Text(service.name, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(3.dp))
                // Price and minutes are inserted without formatting; a price of 1500 and 30
                // minutes shows as "KES 1500 · 30 min".
                Text("KES ${service.price} · ${service.minutes} min", style = MaterialTheme.typography.bodySmall)
                // A null badge adds neither the spacer nor the pill, so cards without a badge are
                // shorter.
                badge?.let {
                    Spacer(Modifier.height(7.dp))
                    Pill(it, amber)
                }
            }
            Spacer(Modifier.width(10.dp))
            // This icon follows selected: a checked circle in amber described as "Selected", or an
            // add circle in muted described as "Select".
            Icon(
                imageVector = if (selected) Icons.Filled.CheckCircle else Icons.Filled.AddCircle,
                contentDescription = if (selected) "Selected" else "Select",
                tint = if (selected) amber else muted,
                modifier = Modifier.size(22.dp)
            )
        }
    }
}

/** The big monospace code display block. */
@Composable
fun CodeBlock(code: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = Color(0xFF0E0C0A),
        border = BorderStroke(1.dp, amber.copy(alpha = 0.35f))
    ) {
        // Monospace with 4 sp letter spacing gives every character a fixed-width slot, so each
        // character of the code stands apart when read.
        Text(
            code,
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
            color = amber,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 4.sp
        )
    }
}
