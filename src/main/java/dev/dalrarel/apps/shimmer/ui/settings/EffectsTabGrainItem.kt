/*
 * Renders the grain entry of a lazy list. It reads the enabled flag, amount and scale from local
 * states, builds three remembered setters, and passes the values and setters to GrainSettings. The
 * enabled setter mirrors every change to onGrainEnabledChange. The amount and scale setters write
 * their own state and also switch grain on, reporting true, when it was off. All three remember
 * groups key on onGrainEnabledChange alone, so a new callback instance rebuilds every setter.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class EffectsTabGrainItem(private val onGrainEnabledChange: Function1<Boolean, Unit>, private val localGrainEnabledDelegate: MutableState<Boolean>, private val localGrainAmountDelegate: MutableFloatState, private val localGrainScaleDelegate: MutableFloatState) : Function3<LazyItemScope, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer,"C154@5861L107,158@6003L229,165@6266L228,150@5683L825:EffectsTab.kt#rcncti")
        // Skips the body when the changed mask matches and the composer allows skipping.
        if (changed and 0x51 == 0x10 && composer.skipping){
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -234576559,
                changed,
                -1,
                "dev.dalrarel.apps.shimmer.ui.settings.EffectsTab.<anonymous>.<anonymous>.<anonymous> (EffectsTab.kt:150)"
            )
        }
        // Reading the three states here ties recomposition to them. For example, a scale edit made
        // while grain is off changes both scale and enabled, and the next composition shows both.
        val grainEnabled = localGrainEnabledDelegate.value
        val grainAmount = localGrainAmountDelegate.floatValue
        val grainScale = localGrainScaleDelegate.floatValue

        // Callbacks are rebuilt only when onGrainEnabledChange changes.
        composer.startReplaceGroup(-1956292927)
        sourceInformation(composer, "CC(remember):EffectsTab.kt#9igjgp")
        val enabledCallbackChanged = composer.changed(onGrainEnabledChange)
        var onEnabledChange = composer.rememberedValue()
        // Each group compares the callback separately, because composer.changed records the
        // compared value in the current group's own slots.
        if (enabledCallbackChanged || onEnabledChange == Composer.Empty) {
            onEnabledChange = EffectsTabGrainEnabledChange(onGrainEnabledChange, localGrainEnabledDelegate)
            composer.updateRememberedValue(onEnabledChange)
        }
        composer.endReplaceGroup()

        composer.startReplaceGroup(-1956292785)
        sourceInformation(composer, "CC(remember):EffectsTab.kt#9igjgp")
        val amountCallbackChanged = composer.changed(onGrainEnabledChange)
        var onGrainAmountChange = composer.rememberedValue()
        if (amountCallbackChanged || onGrainAmountChange == Composer.Empty) {
            onGrainAmountChange = EffectsTabGrainAmountChange(onGrainEnabledChange, localGrainAmountDelegate, localGrainEnabledDelegate)
            composer.updateRememberedValue(onGrainAmountChange)
        }
        composer.endReplaceGroup()

        composer.startReplaceGroup(-1956292522)
        sourceInformation(composer, "CC(remember):EffectsTab.kt#9igjgp")
        val scaleCallbackChanged = composer.changed(onGrainEnabledChange)
        var onGrainScaleChange = composer.rememberedValue()
        if (scaleCallbackChanged || onGrainScaleChange == Composer.Empty) {
            onGrainScaleChange = EffectsTabGrainScaleChange(onGrainEnabledChange, localGrainScaleDelegate, localGrainEnabledDelegate)
            composer.updateRememberedValue(onGrainScaleChange)
        }
        composer.endReplaceGroup()

        // The casts restore the function types that were lost by storing the setters as untyped
        // remembered values.
        GrainSettings(
            grainEnabled,
            grainAmount,
            grainScale,
            onEnabledChange as (Boolean) -> Unit,
            onGrainAmountChange as (Float) -> Unit,
            onGrainScaleChange as (Float) -> Unit,
            composer,
            0x0
        )
        // Ends the trace section only when tracing is active.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
