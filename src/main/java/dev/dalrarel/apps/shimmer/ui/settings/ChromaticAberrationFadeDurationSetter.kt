/*
 * Wraps the chromatic aberration fade duration write as a (Long) -> Unit callback; the
 * milliseconds reach WallpaperPreferences unchanged, with no clamping here.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import dev.dalrarel.apps.shimmer.WallpaperPreferences

internal class ChromaticAberrationFadeDurationSetter(
    private val preferences: WallpaperPreferences,
) : Function1<Long, Unit> {
    override fun invoke(millis: Long) {
        preferences.setChromaticAberrationFadeDuration(millis)
    }
}
