/*
 * Wraps the transition toggle as a (Boolean) -> Unit callback that writes the flag to
 * WallpaperPreferences unchanged.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import dev.dalrarel.apps.shimmer.WallpaperPreferences

internal class TransitionEnabledSetter(
    private val preferences: WallpaperPreferences,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        preferences.setTransitionEnabled(enabled)
    }
}
