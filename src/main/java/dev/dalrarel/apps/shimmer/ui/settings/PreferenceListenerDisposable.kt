/*
 * Serves as the cleanup result of a Compose DisposableEffect: when the effect leaves composition
 * or restarts, dispose unregisters the given SharedPreferences listener from WallpaperPreferences.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult
import dev.dalrarel.apps.shimmer.WallpaperPreferences

class PreferenceListenerDisposable(
    private val preferences: WallpaperPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener,
) : DisposableEffectResult {
    override fun dispose() {
        preferences.unregisterListener(listener)
    }
}
