/*
 * Wraps the transition interval write as a (Long) -> Unit callback; the milliseconds are stored
 * through setTransitionIntervalMillis unchanged.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import dev.dalrarel.apps.shimmer.WallpaperPreferences

internal class TransitionIntervalSetter(
    private val preferences: WallpaperPreferences,
) : Function1<Long, Unit> {
    override fun invoke(millis: Long) {
        preferences.setTransitionIntervalMillis(millis)
    }
}
