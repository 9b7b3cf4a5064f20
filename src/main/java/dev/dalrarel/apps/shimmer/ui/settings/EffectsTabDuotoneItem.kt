/*
 * Renders the duotone entry of a lazy list. On each composition it reads the current duotone
 * settings and passes both stored colors through colorIntToHex and colorIntToComposeColor. It then
 * hands those values, together with the caller's callbacks, to the DuotoneSettings composable.
 * Only the preset callback is wrapped, in a remembered EffectsTabDuotonePresetChange that forwards
 * to onDuotonePresetSelected. The other five callbacks are passed through unchanged.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import dev.dalrarel.apps.shimmer.DuotoneBlendMode
import dev.dalrarel.apps.shimmer.DuotonePreset
import dev.dalrarel.apps.shimmer.DuotoneSettings

/**
 * The duotone section of the effects tab.
 *
 * Surfaces the duotone enable toggle, always-on toggle, light/dark colors,
 * blend mode and preset selection.
 */
internal class EffectsTabDuotoneItem(
    private val duotone: DuotoneSettings,
    private val onDuotoneEnabledChange: (Boolean) -> Unit,
    private val onDuotoneAlwaysOnChange: (Boolean) -> Unit,
    private val onDuotoneLightColorChange: (String) -> Unit,
    private val onDuotoneDarkColorChange: (String) -> Unit,
    private val onDuotoneBlendModeChange: (DuotoneBlendMode) -> Unit,
    private val onDuotonePresetSelected: (DuotonePreset) -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C189@7332L81,176@6547L880:EffectsTab.kt#rcncti")

        // When the changed mask matches and the composer reports skipping, the earlier output is
        // kept and nothing below runs, including the trace calls.
        if (changed and 0x51 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }

        if (isTraceInProgress()) {
            traceEventStart(
                -639864336,
                changed,
                -1,
                "dev.dalrarel.apps.shimmer.ui.settings.EffectsTab.<anonymous>.<anonymous>.<anonymous> (EffectsTab.kt:176)"
            )
        }

        val enabled = duotone.enabled
        val alwaysOn = duotone.alwaysOn
        // Each color int goes through both helpers, so the settings UI receives two forms of the
        // same light value and of the same dark value.
        val lightHex = colorIntToHex(duotone.lightColor)
        val darkHex = colorIntToHex(duotone.darkColor)
        val lightColor = colorIntToComposeColor(duotone.lightColor)
        val darkColor = colorIntToComposeColor(duotone.darkColor)
        val blendMode = duotone.blendMode

        // Rebuilt only when onDuotonePresetSelected changes.
        composer.startReplaceGroup(-1956291456)
        sourceInformation(composer, "CC(remember):EffectsTab.kt#9igjgp")
        val presetCallbackChanged = composer.changed(onDuotonePresetSelected)
        var onPresetChange = composer.rememberedValue()
        // An empty slot on first composition also creates the wrapper. Recomposing with the same
        // callback instance returns the stored wrapper instead of a new object.
        if (presetCallbackChanged || onPresetChange == Composer.Empty) {
            onPresetChange = EffectsTabDuotonePresetChange(onDuotonePresetSelected)
            composer.updateRememberedValue(onPresetChange)
        }
        composer.endReplaceGroup()

        // Arguments are positional, so their order must match the DuotoneSettings parameter list.
        // The list ends with the composer and two zero ints.
        dev.dalrarel.apps.shimmer.DuotoneSettings(
            enabled,
            alwaysOn,
            lightHex,
            darkHex,
            lightColor,
            darkColor,
            blendMode,
            onDuotoneEnabledChange,
            onDuotoneAlwaysOnChange,
            onDuotoneLightColorChange,
            onDuotoneDarkColorChange,
            onDuotoneBlendModeChange,
            onPresetChange as (DuotonePreset) -> Unit,
            composer,
            0,
            0
        )

        // Closes the trace section only if tracing is active at this point.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
