package com.drarofen.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

// ─── Shared UI ──────────────────────────────────────────────────────────────────
// The page frame, cards, form pieces, the top bar and menu, and the date formats.

// Theme.kt's palette under the lower-case names that the screens use (one file apart, so the
// getters don't clash); mutedDim is a dimmer Muted.
val amber = Amber; val ink = Ink; val cream = Cream; val muted = Muted; val mutedDim = Muted.copy(alpha = 0.6f)
val glassBorder = GlassBorder; val surfaceHigh = SurfaceHigh; val surfaceDark = SurfaceDark
val danger = Danger; val success = Success

/** Day chips in the booking row, e.g. "Wed 16". */
val dayFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("EEE d")

/** "2026-12-18" as "Fri 18 Dec 2026"; text that is no date comes back unchanged. */
fun prettyDate(date: String): String =
    runCatching { LocalDate.parse(date).format(DateTimeFormatter.ofPattern("EEE d MMM yyyy")) }.getOrDefault(date)

/** An ISO timestamp as "18 Dec, 14:05"; text that is no timestamp comes back unchanged. */
fun formatIso(iso: String): String =
    runCatching { LocalDateTime.parse(iso.take(19)).format(DateTimeFormatter.ofPattern("d MMM, HH:mm")) }.getOrDefault(iso)

/** A titled, scrolling page; the back arrow shows only when onBack is given. */
@Composable
fun Screen(title: String, onBack: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (onBack != null) IconButton(onClick = onBack, content = UiIcons.backArrow)
            Text(title, style = MaterialTheme.typography.headlineSmall)
        }
        Spacer(Modifier.height(14.dp))
        content()
    }
}

/** A dark rounded card. */
@Composable
fun Card(content: @Composable ColumnScope.() -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = surfaceDark,
        border = BorderStroke(1.dp, glassBorder)
    ) {
        Column(Modifier.padding(16.dp), content = content)
    }
}

/** A light frosted panel; ink text stays readable on it. */
@Composable
fun GlassSurface(content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = cream.copy(alpha = 0.94f),
        border = BorderStroke(1.dp, glassBorder),
        content = content
    )
}

/** A labelled text field; secret hides what is typed. */
@Composable
fun Field(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    secret: Boolean = false
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = if (secret) KeyboardType.Password else keyboardType),
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp)
    )
}

/** An error or success line; an empty text shows nothing. */
@Composable
fun Notice(text: String, isError: Boolean) {
    if (text.isEmpty()) return
    Text(
        text,
        color = if (isError) danger else success,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(vertical = 6.dp)
    )
}

/** The main action; while busy it shows progress and can't be pressed. */
@Composable
fun PrimaryButton(text: String, busy: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = enabled && !busy,
        modifier = Modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(containerColor = amber, contentColor = Color(0xFF241A0B))
    ) {
        if (busy) {
            CircularProgressIndicator(Modifier.size(18.dp), color = cream, strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
        }
        Text(text, fontWeight = FontWeight.SemiBold)
    }
}

/** A quiet outlined action. */
@Composable
fun GhostButton(text: String, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, amber.copy(alpha = 0.5f))
    ) {
        Text(text, color = amber)
    }
}

/** A pill-shaped choice; the selected one is filled amber. */
@Composable
fun Chip(text: String, selected: Boolean, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.clip(RoundedCornerShape(50)).clickable(onClick = onClick),
        shape = RoundedCornerShape(50),
        color = if (selected) amber else surfaceHigh,
        border = BorderStroke(1.dp, if (selected) amber else glassBorder)
    ) {
        Text(
            text,
            color = if (selected) Color(0xFF241A0B) else cream,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
        )
    }
}

/** A small upper-case heading above a section. */
@Composable
fun Eyebrow(text: String) {
    Text(text.uppercase(), style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(bottom = 6.dp))
}

/** The bar above each screen: the logo opens the menu; the bell shows when onNotif is given. */
@Composable
fun TopBar(
    title: String,
    sub: String,
    onLogoTap: () -> Unit,
    menuOpen: Boolean,
    unreadCount: Int = 0,
    onNotif: (() -> Unit)? = null
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.logo),
            contentDescription = "Menu",
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .border(2.dp, if (menuOpen) amber else glassBorder, CircleShape)
                .clickable(onClick = onLogoTap)
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium, maxLines = 1)
            Text(sub, style = MaterialTheme.typography.bodySmall, maxLines = 1)
        }
        if (onNotif != null) {
            Box {
                IconButton(onClick = onNotif) { Icon(Icons.Rounded.Notifications, "Notifications", tint = cream) }
                if (unreadCount > 0) {
                    Text(
                        "$unreadCount",
                        color = Color(0xFF241A0B),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .clip(CircleShape)
                            .background(amber)
                            .padding(horizontal = 5.dp, vertical = 1.dp)
                    )
                }
            }
        }
    }
}

/** A scrim that dismisses, under a card of menu entries. */
@Composable
fun MenuPanel(items: List<MenuEntry>, onDismiss: () -> Unit) {
    Box(Modifier.fillMaxSize()) {
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.55f)).clickable(onClick = onDismiss))
        Surface(
            modifier = Modifier.padding(start = 16.dp, top = 64.dp).widthIn(min = 220.dp),
            shape = RoundedCornerShape(20.dp),
            color = surfaceHigh,
            border = BorderStroke(1.dp, glassBorder)
        ) {
            Column(Modifier.padding(vertical = 8.dp)) {
                items.forEach { entry ->
                    val tint = if (entry.danger) danger else cream
                    Row(
                        Modifier.clickable(onClick = entry.action).padding(horizontal = 18.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(entry.icon, null, Modifier.size(20.dp), tint = tint)
                        Spacer(Modifier.width(12.dp))
                        Text(entry.label, color = tint)
                    }
                }
            }
        }
    }
}

/** The warm glow behind every screen. */
@Composable
fun AppBackdrop() {
    Box(
        Modifier.fillMaxSize().background(
            Brush.radialGradient(listOf(amber.copy(alpha = 0.10f), Color.Transparent), center = Offset.Zero, radius = 1400f)
        )
    )
}
