/*
 * Wraps the grain toggle as a (Boolean) -> Unit callback that stores the flag in
 * WallpaperPreferences unchanged.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import dev.dalrarel.apps.shimmer.WallpaperPreferences

internal class GrainEnabledSetter(
    private val preferences: WallpaperPreferences,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        preferences.setGrainEnabled(enabled)
    }
}
