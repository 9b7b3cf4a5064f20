/*
 * Wraps the grain amount write as a (Float) -> Unit callback, storing the value without clamping.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import dev.dalrarel.apps.shimmer.WallpaperPreferences

internal class GrainAmountSetter(
    private val preferences: WallpaperPreferences,
) : Function1<Float, Unit> {
    override fun invoke(amount: Float) {
        preferences.setGrainAmount(amount)
    }
}
