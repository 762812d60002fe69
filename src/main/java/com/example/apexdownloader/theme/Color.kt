/*
 * Shared ARGB palette that the theme, the Download tab and the Library tab draw from.
 */
package com.example.apexdownloader.theme

import androidx.compose.ui.graphics.Color

val accentOrange = Color(0xFFF97316)
val neonCyan = Color(0xFF00F0FF)
val redFailed = Color(0xFFEF4444)
val bgDark = Color(0xFF0F1117)
val bgPanel = Color(0xFF1B1E27)
val textPrimary = Color(0xFFF1F5F9)
val textSecondary = Color(0xFF94A3B8)
