/*
 * Wraps the chromatic aberration on/off write in a Function1<Boolean, Unit>, the same type as
 * (Boolean) -> Unit, forwarding the flag unchanged.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import dev.dalrarel.apps.shimmer.WallpaperPreferences

internal class ChromaticAberrationEnabledSetter(
    private val preferences: WallpaperPreferences,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        preferences.setChromaticAberrationEnabled(enabled)
    }
}
