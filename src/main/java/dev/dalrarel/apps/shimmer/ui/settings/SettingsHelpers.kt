package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Horizontal and vertical padding inside the settings cards. */
val PADDING_X = 16.dp
val PADDING_Y = 12.dp

private val HEX_COLOR = Regex("^#?[0-9A-Fa-f]{6}$")

/** "#RRGGBB" of an ARGB colour; alpha is dropped. */
fun colorIntToHex(color: Int): String = String.format("#%06X", color and 0xFFFFFF)

fun colorIntToComposeColor(color: Int): Color = Color(color)

/** True for six hex digits, with or without a leading '#'. */
fun isValidHexColor(text: String): Boolean = HEX_COLOR.matches(text.trim())

/** The opaque ARGB colour of a valid hex text, or null. */
fun parseColorHex(text: String): Int? =
    if (isValidHexColor(text)) (0xFF000000 or text.trim().removePrefix("#").toLong(16)).toInt() else null
