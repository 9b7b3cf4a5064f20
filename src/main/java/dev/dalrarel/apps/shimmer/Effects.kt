/*
 * Holds the plain value types passed between the image loader, the wallpaper engine, its renderer
 * and the settings screens. The loader produces an ImageSet, which the engine hands to the
 * renderer. Stored effect settings come from preferences, and the engine turns DuotoneSettings
 * into a per-frame Duotone with an opacity it picks. Presets and gesture actions feed the settings
 * menus.
 */
package dev.dalrarel.apps.shimmer

import android.graphics.Bitmap

/**
 * A decoded image ready for the GPU: the original and its blur levels, weakest first.
 */
data class ImageSet(
    val original: Bitmap,
    val blurred: List<Bitmap>,
    val width: Int,
    val height: Int,
)

/** How the duotone colours are mixed into the image; [value] is the shader's mode number. */
enum class DuotoneBlendMode(val value: Int) {
    /**
     * The numbers go to the shader as they are, so renumbering an entry changes the mode the
     * shader applies.
     */
    NORMAL(0),
    SCREEN(1),
}

/** Duotone values for one frame, with the [opacity] the effect is drawn at. */
data class Duotone(
    val lightColor: Int,
    val darkColor: Int,
    val opacity: Float,
    val blendMode: DuotoneBlendMode,
)

/** Film grain: [amount] is its strength (0–1), [scale] the grain size. */
data class GrainSettings(
    val enabled: Boolean,
    val amount: Float,
    val scale: Float,
)

/** Stored duotone choice; without [alwaysOn] it shows only while the wallpaper is blurred. */
data class DuotoneSettings(
    val enabled: Boolean,
    val alwaysOn: Boolean,
    val lightColor: Int,
    val darkColor: Int,
    val blendMode: DuotoneBlendMode,
)

/** A named pair of duotone colours. */
data class DuotonePreset(
    val name: String,
    val lightColor: Int,
    val darkColor: Int,
)

/** The presets offered in the duotone settings, in menu order. */
val DUOTONE_PRESETS: List<DuotonePreset> = listOf(
    DuotonePreset("Lavender night", 0xFFFFF5F5.toInt(), 0xFF200833.toInt()),
    DuotonePreset("Ocean", 0xFFB2EBF2.toInt(), 0xFF0D253F.toInt()),
    DuotonePreset("Sunset", 0xFFFFD180.toInt(), 0xFF4A148C.toInt()),
    DuotonePreset("Forest", 0xFFDCEDC8.toInt(), 0xFF1B3A1B.toInt()),
    DuotonePreset("Mono", 0xFFFFFFFF.toInt(), 0xFF000000.toInt()),
)

/** Colour fringes around touches, fading out over [fadeDurationMillis]. */
data class ChromaticAberrationSettings(
    val enabled: Boolean,
    val intensity: Float,
    val fadeDurationMillis: Long,
)

/** The multi-tap gestures the wallpaper reacts to. */
enum class TapEvent {
    /**
     * The preferences map each gesture to a GestureAction, and the engine's tap detector reports
     * which gesture happened.
     */
    TRIPLE_TAP,
    TWO_FINGER_DOUBLE_TAP,
    THREE_FINGER_DOUBLE_TAP,
}

/** What a [TapEvent] does, as the engine offers it. */
enum class GestureAction(val label: String) {
    /**
     * label is the text shown for the action.
     */
    NONE("None"),
    NEXT_IMAGE("Next image"),
    ADD_TO_FAVORITES("Add to favorites"),
}
