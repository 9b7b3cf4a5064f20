/*
 * Wraps the duotone blend mode write as a (DuotoneBlendMode) -> Unit callback; whichever
 * DuotoneBlendMode is passed is stored as is in WallpaperPreferences.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import dev.dalrarel.apps.shimmer.DuotoneBlendMode
import dev.dalrarel.apps.shimmer.WallpaperPreferences

internal class DuotoneBlendModeSetter(
    private val preferences: WallpaperPreferences,
) : (DuotoneBlendMode) -> Unit {
    override fun invoke(blendMode: DuotoneBlendMode) {
        preferences.setDuotoneBlendMode(blendMode)
    }
}
