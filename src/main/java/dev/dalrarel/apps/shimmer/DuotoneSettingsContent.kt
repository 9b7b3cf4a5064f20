/*
 * Lets code that manages its own Composer draw the duotone settings card. Every value and callback
 * goes unchanged to the composable DuotoneSettings in the ui.settings package.
 */
package dev.dalrarel.apps.shimmer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color

/**
 * Draws the duotone card ([dev.dalrarel.apps.shimmer.ui.settings.DuotoneSettings]) from a caller
 * that holds the [Composer] itself, as the effects tab's compiled items do. [changed] and
 * [default] are the caller's change and default masks.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
fun DuotoneSettings(
    enabled: Boolean,
    alwaysOn: Boolean,
    lightColorText: String,
    darkColorText: String,
    lightColorPreview: Color,
    darkColorPreview: Color,
    blendMode: DuotoneBlendMode,
    onEnabledChange: (Boolean) -> Unit,
    onAlwaysOnChange: (Boolean) -> Unit,
    onLightColorChange: (String) -> Unit,
    onDarkColorChange: (String) -> Unit,
    onBlendModeChange: (DuotoneBlendMode) -> Unit,
    onPresetSelected: (DuotonePreset) -> Unit,
    composer: Composer,
    changed: Int,
    default: Int,
) {
    // The composable call is wrapped in a lambda. That lambda is then invoked directly with the
    // caller's composer and change mask, so the card composes inside the caller's current
    // composition.
    val content: @Composable () -> Unit = {
        dev.dalrarel.apps.shimmer.ui.settings.DuotoneSettings(
            enabled, alwaysOn, lightColorText, darkColorText, lightColorPreview, darkColorPreview, blendMode,
            onEnabledChange, onAlwaysOnChange, onLightColorChange, onDarkColorChange, onBlendModeChange, onPresetSelected,
        )
    }
    (content as (Composer, Int) -> Unit)(composer, changed)
}
