/*
 * Wraps the grain scale write as a (Float) -> Unit callback, storing the value without clamping.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import dev.dalrarel.apps.shimmer.WallpaperPreferences

internal class GrainScaleSetter(
    private val preferences: WallpaperPreferences,
) : Function1<Float, Unit> {
    override fun invoke(scale: Float) {
        preferences.setGrainScale(scale)
    }
}
