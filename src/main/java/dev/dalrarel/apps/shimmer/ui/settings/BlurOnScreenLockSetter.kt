/*
 * Wraps the blur-on-screen-lock preference write as a (Boolean) -> Unit callback, passing the flag
 * through unchanged.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import dev.dalrarel.apps.shimmer.WallpaperPreferences

internal class BlurOnScreenLockSetter(
    private val preferences: WallpaperPreferences,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        preferences.setBlurOnScreenLock(enabled)
    }
}
