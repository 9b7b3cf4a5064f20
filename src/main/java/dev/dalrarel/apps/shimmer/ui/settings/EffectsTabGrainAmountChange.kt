/*
 * Stores each new grain amount, then switches grain on if it is off. It does this by setting the
 * local enabled state to true and reporting true to onGrainEnabledChange.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class EffectsTabGrainAmountChange(private val onGrainEnabledChange: Function1<Boolean, Unit>, private val localGrainAmountDelegate: MutableFloatState, private val localGrainEnabledDelegate: MutableState<Boolean>) :
    Function1<Float, Unit> {

    override fun invoke(value: Float) {
        localGrainAmountDelegate.floatValue = value
        if (!localGrainEnabledDelegate.value) {
            localGrainEnabledDelegate.value = true
            onGrainEnabledChange.invoke(true)
        }
    }
}
