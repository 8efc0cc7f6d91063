/*
 * Defines the app's dark colour palette and maps it onto a Material 3 dark colour scheme. It also
 * builds a typography set with serif display and headline faces. AdiedoTheme applies both to the
 * composable content it wraps, so screens inside it read these values through MaterialTheme.
 */
package com.drarofen.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Palette — deep ink field, warm cream text, amber energy.
val Amber = Color(0xFFE0A63C)
val AmberDeep = Color(0xFFC8862A)
val Ink = Color(0xFF12100E)
val SurfaceDark = Color(0xFF1C1815)
val SurfaceHigh = Color(0xFF241F1A)
val GlassBorder = Color(0x1FFFFFFF)
val Cream = Color(0xFFF3EDE4)
val Muted = Color(0xFFA79C90)
val Danger = Color(0xFFE06C5A)
val Success = Color(0xFF7FB069)

/**
 * Only this dark scheme is built, so AdiedoTheme looks the same whatever the system light or dark
 * setting.
 */
private val scheme = darkColorScheme(
    primary = Amber,
    onPrimary = Color(0xFF241A0B),
    primaryContainer = SurfaceHigh,
    onPrimaryContainer = Cream,
    background = Ink,
    onBackground = Cream,
    surface = SurfaceDark,
    onSurface = Cream,
    surfaceVariant = SurfaceHigh,
    onSurfaceVariant = Muted,
    error = Danger,
    onError = Color(0xFF2A0F0A),
    outline = Color(0xFF3A322B)
)

/**
 * Styles not set here keep Material defaults. Each one set here fixes its own text colour, Cream,
 * Muted or Amber, instead of taking it from the scheme.
 */
private val typography = Typography(
    // Display face — serif.
    displaySmall = TextStyle(
        fontFamily = FontFamily.Serif, fontSize = 34.sp,
        lineHeight = 40.sp, fontWeight = FontWeight.Normal, color = Cream
    ),
    headlineSmall = TextStyle(
        fontFamily = FontFamily.Serif, fontSize = 24.sp,
        lineHeight = 30.sp, fontWeight = FontWeight.Normal, color = Cream
    ),
    titleMedium = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 16.sp, color = Cream),
    bodyMedium = TextStyle(fontSize = 15.sp, lineHeight = 22.sp, color = Cream),
    bodySmall = TextStyle(fontSize = 13.sp, lineHeight = 19.sp, color = Muted),
    labelSmall = TextStyle(
        fontWeight = FontWeight.Bold, fontSize = 11.sp,
        letterSpacing = 1.2.sp, color = Amber
    )
)

/**
 * Wrap screens in this so they pick up the colours and text styles above.
 */
@Composable
fun AdiedoTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = scheme, typography = typography, content = content)
}
