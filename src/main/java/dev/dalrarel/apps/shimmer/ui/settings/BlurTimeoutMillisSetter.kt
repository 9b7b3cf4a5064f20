/*
 * Exposes the blur timeout as a (Long) -> Unit callback; the millisecond value is stored as given,
 * with no range check here.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import dev.dalrarel.apps.shimmer.WallpaperPreferences

internal class BlurTimeoutMillisSetter(
    private val preferences: WallpaperPreferences,
) : (Long) -> Unit {
    override fun invoke(millis: Long) {
        preferences.setBlurTimeoutMillis(millis)
    }
}
