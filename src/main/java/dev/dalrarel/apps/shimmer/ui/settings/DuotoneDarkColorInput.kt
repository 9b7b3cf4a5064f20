/*
 * Turns typed text into a duotone dark color: the input goes through parseColorHex, and only a
 * non-null result is written to WallpaperPreferences.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import dev.dalrarel.apps.shimmer.WallpaperPreferences

internal class DuotoneDarkColorInput(
    private val preferences: WallpaperPreferences,
) : Function1<String, Unit> {
    override fun invoke(input: String) {
        // Invalid hex input is ignored
        val hex = parseColorHex(input)
        if (hex != null) preferences.setDuotoneDarkColor(hex)
    }
}
