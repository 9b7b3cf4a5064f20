/*
 * Wraps the chromatic aberration intensity write as a (Float) -> Unit callback that forwards the
 * float to WallpaperPreferences without scaling or clamping.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import dev.dalrarel.apps.shimmer.WallpaperPreferences

internal class ChromaticAberrationIntensitySetter(
    private val preferences: WallpaperPreferences,
) : Function1<Float, Unit> {
    override fun invoke(intensity: Float) {
        preferences.setChromaticAberrationIntensity(intensity)
    }
}
