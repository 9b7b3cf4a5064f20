/*
 * Applies a DuotonePreset by copying its light and dark colors into WallpaperPreferences, then
 * storing its position in DUOTONE_PRESETS.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import dev.dalrarel.apps.shimmer.DUOTONE_PRESETS
import dev.dalrarel.apps.shimmer.DuotonePreset
import dev.dalrarel.apps.shimmer.WallpaperPreferences

internal class DuotonePresetSelector(
    private val preferences: WallpaperPreferences,
) : Function1<DuotonePreset, Unit> {
    override fun invoke(preset: DuotonePreset) {
        preferences.setDuotoneLightColor(preset.lightColor)
        preferences.setDuotoneDarkColor(preset.darkColor)
        val index = DUOTONE_PRESETS.indexOf(preset)
        // indexOf gives -1 for a preset not in DUOTONE_PRESETS; its colors are still written, but
        // the stored index keeps its old value.
        if (index >= 0) preferences.setDuotonePresetIndex(index)
    }
}
