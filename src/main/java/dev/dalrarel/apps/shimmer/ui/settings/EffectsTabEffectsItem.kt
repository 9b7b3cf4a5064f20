/*
 * Renders the image-effects entry of a lazy list. It reads the current blur and dim values from
 * their float states and builds remembered setter objects that write back into those same states.
 * It then passes the values, the setters, and the transition duration and its callback to
 * ImageEffectsSettings. Blur and dim edits therefore stay in local state, while
 * transition-duration changes go straight to the caller's callback.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class EffectsTabEffectsItem(private val effectTransitionDurationMillis: Long, private val onEffectTransitionDurationChange: (Long) -> Unit, private val localBlurAmountDelegate: MutableFloatState, private val localDimAmountDelegate: MutableFloatState) : Function3<LazyItemScope, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer,"C143@5460L24,144@5522L23,139@5230L414:EffectsTab.kt#rcncti")
        // Skips the body when the changed mask matches and the composer allows skipping, leaving
        // the earlier output in place.
        if (changed and 0x51 == 0x10 && composer.skipping){
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1382246952,
                changed,
                -1,
                "dev.dalrarel.apps.shimmer.ui.settings.EffectsTab.<anonymous>.<anonymous>.<anonymous> (EffectsTab.kt:139)"
            )
        }
        // Reading floatValue here subscribes this item to the states. For example, a setter
        // writing blur 0.8 over 0.5 makes this item recompose and pass 0.8.
        val blurAmount = localBlurAmountDelegate.floatValue
        val dimAmount = localDimAmountDelegate.floatValue

        // Callbacks are created once and kept across recompositions.
        composer.startReplaceGroup(-1956293328)
        sourceInformation(composer, "CC(remember):EffectsTab.kt#9igjgp")
        var onBlurAmountChange = composer.rememberedValue()
        // Only an empty slot creates the setter. The states are not keys, so the stored setter
        // keeps the delegate it received on first composition.
        if (onBlurAmountChange == Composer.Empty) {
            onBlurAmountChange = EffectsTabBlurAmountChange(localBlurAmountDelegate)
            composer.updateRememberedValue(onBlurAmountChange)
        }
        composer.endReplaceGroup()

        composer.startReplaceGroup(-1956293266)
        sourceInformation(composer, "CC(remember):EffectsTab.kt#9igjgp")
        var onDimAmountChange = composer.rememberedValue()
        if (onDimAmountChange == Composer.Empty) {
            onDimAmountChange = EffectsTabDimAmountChange(localDimAmountDelegate)
            composer.updateRememberedValue(onDimAmountChange)
        }
        composer.endReplaceGroup()

        // The two casts restore the function types that were lost by storing the setters as
        // untyped remembered values.
        ImageEffectsSettings(
            blurAmount,
            dimAmount,
            effectTransitionDurationMillis,
            onBlurAmountChange as (Float) -> Unit,
            onDimAmountChange as (Float) -> Unit,
            onEffectTransitionDurationChange,
            composer,
            0x6c00
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
