/*
 * Forwards each preset unchanged to the wrapped onDuotonePresetSelected callback, giving the
 * duotone item an object it can remember.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import dev.dalrarel.apps.shimmer.DuotonePreset

internal class EffectsTabDuotonePresetChange(private val onDuotonePresetSelected: Function1<DuotonePreset, Unit>) :
    Function1<DuotonePreset, Unit> {

    override fun invoke(preset: DuotonePreset) {
        onDuotonePresetSelected.invoke(preset)
    }
}
