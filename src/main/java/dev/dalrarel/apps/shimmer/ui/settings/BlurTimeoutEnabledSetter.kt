/*
 * Exposes the blur-timeout toggle as a (Boolean) -> Unit callback that stores the flag in
 * WallpaperPreferences as given.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import dev.dalrarel.apps.shimmer.WallpaperPreferences

internal class BlurTimeoutEnabledSetter(
    private val preferences: WallpaperPreferences,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        preferences.setBlurTimeoutEnabled(enabled)
    }
}
