/*
 * Wraps one private SharedPreferences file with typed getters and setters. Getters read the file
 * on every access and fall back to built-in defaults when a key is absent, so nothing is cached
 * here. Plain values use one key each. Grain, duotone and chromatic-aberration fields live
 * together in one JSON string per key, which json() parses and update() rewrites field by field.
 * Setters use apply(), which updates the in-memory values at once and writes to disk in the
 * background.
 */
package dev.dalrarel.apps.shimmer

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/**
 * The wallpaper's settings, shared by the settings screens and the wallpaper engine.
 * Grain, duotone and chromatic aberration are each stored as one JSON object under one key.
 */
class WallpaperPreferences private constructor(private val prefs: SharedPreferences) {

    val blurAmount: Float get() = prefs.getFloat(KEY_BLUR_AMOUNT, 0.5f)
    val dimAmount: Float get() = prefs.getFloat(KEY_DIM_AMOUNT, 0.2f)
    /**
     * The default is 30 * 60_000 ms, which is 30 minutes.
     */
    val transitionIntervalMillis: Long get() = prefs.getLong(KEY_TRANSITION_INTERVAL, 30 * 60_000L)
    val isTransitionEnabled: Boolean get() = prefs.getBoolean(KEY_TRANSITION_ENABLED, true)
    val effectTransitionDurationMillis: Long get() = prefs.getLong(KEY_EFFECT_DURATION, 600L)
    val isBlurOnScreenLockEnabled: Boolean get() = prefs.getBoolean(KEY_BLUR_ON_LOCK, true)
    val isBlurTimeoutEnabled: Boolean get() = prefs.getBoolean(KEY_BLUR_TIMEOUT_ENABLED, false)
    /**
     * The default is 30_000 ms, which is 30 seconds.
     */
    val blurTimeoutMillis: Long get() = prefs.getLong(KEY_BLUR_TIMEOUT_MILLIS, 30_000L)
    val isChangeImageOnUnlockEnabled: Boolean get() = prefs.getBoolean(KEY_CHANGE_ON_UNLOCK, false)

    /** The custom favorites folder the user picked, or null for the app's own folder. */
    val favoritesFolderUri: String? get() = prefs.getString(KEY_FAVORITES_URI, null)

    /** The custom shared folder the user picked, or null for the app's own folder. */
    val sharedFolderUri: String? get() = prefs.getString(KEY_SHARED_URI, null)

    /**
     * Floats are stored as JSON numbers (doubles) and narrowed back here. A missing or empty
     * object yields enabled false, amount 0.3 and scale 1.0.
     */
    val grainSettings: GrainSettings
        get() = json(KEY_GRAIN).let {
            GrainSettings(
                enabled = it.optBoolean("enabled", false),
                amount = it.optDouble("amount", 0.3).toFloat(),
                scale = it.optDouble("scale", 1.0).toFloat(),
            )
        }

    /**
     * Colours default to the first preset's pair. The stored blend mode must be a DuotoneBlendMode
     * constant name, since valueOf throws IllegalArgumentException for any other string.
     */
    val duotoneSettings: DuotoneSettings
        get() = json(KEY_DUOTONE).let {
            DuotoneSettings(
                enabled = it.optBoolean("enabled", false),
                alwaysOn = it.optBoolean("alwaysOn", false),
                lightColor = it.optInt("lightColor", DUOTONE_PRESETS[0].lightColor),
                darkColor = it.optInt("darkColor", DUOTONE_PRESETS[0].darkColor),
                blendMode = DuotoneBlendMode.valueOf(it.optString("blendMode", DuotoneBlendMode.NORMAL.name)),
            )
        }

    /** Index into [DUOTONE_PRESETS] of the preset picked last. */
    val duotonePresetIndex: Int get() = json(KEY_DUOTONE).optInt("presetIndex", 0)

    /**
     * As with grain and duotone, every field lives in the one KEY_CHROMATIC string, so a change
     * listener sees a change to any field as a change of that key.
     */
    val chromaticAberrationSettings: ChromaticAberrationSettings
        get() = json(KEY_CHROMATIC).let {
            ChromaticAberrationSettings(
                enabled = it.optBoolean("enabled", false),
                intensity = it.optDouble("intensity", 0.5).toFloat(),
                fadeDurationMillis = it.optLong("fadeDuration", 800L),
            )
        }

    /**
     * An unset gesture falls back to a default for its tap kind. A stored value must be a
     * GestureAction constant name for valueOf to accept it.
     */
    fun getGestureAction(event: TapEvent): GestureAction =
        prefs.getString(gestureKey(event), null)?.let { GestureAction.valueOf(it) } ?: when (event) {
            TapEvent.TRIPLE_TAP -> GestureAction.NEXT_IMAGE
            TapEvent.TWO_FINGER_DOUBLE_TAP -> GestureAction.ADD_TO_FAVORITES
            TapEvent.THREE_FINGER_DOUBLE_TAP -> GestureAction.NONE
        }

    fun getLastSelectedTab(): Int = prefs.getInt(KEY_LAST_TAB, 0)

    /**
     * No range checks are made here: values are stored as given, and readers decide how to use
     * them.
     */
    fun setBlurAmount(value: Float) = prefs.edit().putFloat(KEY_BLUR_AMOUNT, value).apply()
    fun setDimAmount(value: Float) = prefs.edit().putFloat(KEY_DIM_AMOUNT, value).apply()
    fun setTransitionIntervalMillis(millis: Long) = prefs.edit().putLong(KEY_TRANSITION_INTERVAL, millis).apply()
    fun setTransitionEnabled(enabled: Boolean) = prefs.edit().putBoolean(KEY_TRANSITION_ENABLED, enabled).apply()
    fun setEffectTransitionDurationMillis(millis: Long) = prefs.edit().putLong(KEY_EFFECT_DURATION, millis).apply()
    fun setBlurOnScreenLock(enabled: Boolean) = prefs.edit().putBoolean(KEY_BLUR_ON_LOCK, enabled).apply()
    fun setBlurTimeoutEnabled(enabled: Boolean) = prefs.edit().putBoolean(KEY_BLUR_TIMEOUT_ENABLED, enabled).apply()
    fun setBlurTimeoutMillis(millis: Long) = prefs.edit().putLong(KEY_BLUR_TIMEOUT_MILLIS, millis).apply()
    fun setChangeImageOnUnlock(enabled: Boolean) = prefs.edit().putBoolean(KEY_CHANGE_ON_UNLOCK, enabled).apply()
    fun setFavoritesFolderUri(uri: String) = prefs.edit().putString(KEY_FAVORITES_URI, uri).apply()
    fun setSharedFolderUri(uri: String) = prefs.edit().putString(KEY_SHARED_URI, uri).apply()
    fun setLastSelectedTab(index: Int) = prefs.edit().putInt(KEY_LAST_TAB, index).apply()
    fun setGestureAction(event: TapEvent, action: GestureAction) =
        prefs.edit().putString(gestureKey(event), action.name).apply()

    /**
     * Each of these rewrites one field: update parses the current object, puts the field and
     * stores the whole string again. Example: setGrainAmount(0.4f) on a stored {"enabled":true}
     * keeps enabled and adds amount as the double 0.4000000059604645, which grainSettings narrows
     * back to 0.4f.
     */
    fun setGrainEnabled(enabled: Boolean) = update(KEY_GRAIN, "enabled", enabled)
    fun setGrainAmount(amount: Float) = update(KEY_GRAIN, "amount", amount.toDouble())
    fun setGrainScale(scale: Float) = update(KEY_GRAIN, "scale", scale.toDouble())
    fun setDuotoneEnabled(enabled: Boolean) = update(KEY_DUOTONE, "enabled", enabled)
    fun setDuotoneAlwaysOn(alwaysOn: Boolean) = update(KEY_DUOTONE, "alwaysOn", alwaysOn)
    fun setDuotoneLightColor(color: Int) = update(KEY_DUOTONE, "lightColor", color)
    fun setDuotoneDarkColor(color: Int) = update(KEY_DUOTONE, "darkColor", color)
    fun setDuotoneBlendMode(mode: DuotoneBlendMode) = update(KEY_DUOTONE, "blendMode", mode.name)
    /**
     * The preset index shares the duotone object with the colours, so picking a preset and setting
     * its colours are separate updates of one string.
     */
    fun setDuotonePresetIndex(index: Int) = update(KEY_DUOTONE, "presetIndex", index)
    fun setChromaticAberrationEnabled(enabled: Boolean) = update(KEY_CHROMATIC, "enabled", enabled)
    fun setChromaticAberrationIntensity(intensity: Float) = update(KEY_CHROMATIC, "intensity", intensity.toDouble())
    fun setChromaticAberrationFadeDuration(millis: Long) = update(KEY_CHROMATIC, "fadeDuration", millis)

    /**
     * SharedPreferences holds registered listeners weakly, so the caller must keep its own
     * reference for callbacks to keep arriving.
     */
    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        prefs.registerOnSharedPreferenceChangeListener(listener)

    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        prefs.unregisterOnSharedPreferenceChangeListener(listener)

    /**
     * An absent key parses as an empty object, so every opt* call in the getters returns its
     * default.
     */
    private fun json(key: String): JSONObject = JSONObject(prefs.getString(key, null) ?: "{}")

    /** Rewrites one field of the JSON object stored under [key], keeping its other fields. */
    private fun update(key: String, field: String, value: Any) =
        prefs.edit().putString(key, json(key).put(field, value).toString()).apply()

    /**
     * These are the keys of the stored file. Renaming one leaves earlier saved values under the
     * old name, so the getters would return defaults.
     */
    companion object {
        const val KEY_BLUR_AMOUNT = "wallpaper_blur_amount"
        const val KEY_DIM_AMOUNT = "wallpaper_dim_amount"
        const val KEY_GRAIN = "wallpaper_grain_settings"
        const val KEY_DUOTONE = "wallpaper_duotone_settings"
        const val KEY_CHROMATIC = "wallpaper_chromatic_aberration_settings"
        const val KEY_TRANSITION_INTERVAL = "wallpaper_transition_interval"
        const val KEY_TRANSITION_ENABLED = "wallpaper_transition_enabled"
        const val KEY_EFFECT_DURATION = "wallpaper_effect_transition_duration"
        const val KEY_BLUR_ON_LOCK = "wallpaper_blur_on_screen_lock"
        const val KEY_BLUR_TIMEOUT_ENABLED = "wallpaper_blur_timeout_enabled"
        const val KEY_BLUR_TIMEOUT_MILLIS = "wallpaper_blur_timeout_millis"
        const val KEY_CHANGE_ON_UNLOCK = "wallpaper_change_image_on_unlock"
        private const val KEY_FAVORITES_URI = "folders_favorites_uri"
        private const val KEY_SHARED_URI = "folders_shared_uri"
        private const val KEY_LAST_TAB = "settings_last_selected_tab"

        // There is one string key per tap kind. Because this when has no else branch, adding a new
        // TapEvent constant will not compile until it gets a key.
        private fun gestureKey(event: TapEvent): String = when (event) {
            TapEvent.TRIPLE_TAP -> "gesture_triple_tap_action"
            TapEvent.TWO_FINGER_DOUBLE_TAP -> "gesture_two_finger_double_tap_action"
            TapEvent.THREE_FINGER_DOUBLE_TAP -> "gesture_three_finger_double_tap_action"
        }

        // Every call creates a new wrapper, but the platform returns the same SharedPreferences
        // object for the same file name within a process, so all wrappers see the same values.
        fun create(context: Context): WallpaperPreferences =
            WallpaperPreferences(context.getSharedPreferences("wallpaper_preferences", Context.MODE_PRIVATE))
    }
}
