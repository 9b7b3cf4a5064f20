/*
 * Stores each new grain scale. If grain is off, it also sets the local enabled state to true and
 * reports true to onGrainEnabledChange; when grain is already on, only the scale changes.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class EffectsTabGrainScaleChange(private val onGrainEnabledChange: Function1<Boolean, Unit>, private val localGrainScaleDelegate: MutableFloatState, private val localGrainEnabledDelegate: MutableState<Boolean>) :
    Function1<Float, Unit> {

    override fun invoke(value: Float) {
        localGrainScaleDelegate.floatValue = value
        if (!localGrainEnabledDelegate.value) {
            localGrainEnabledDelegate.value = true
            onGrainEnabledChange.invoke(true)
        }
    }
}
