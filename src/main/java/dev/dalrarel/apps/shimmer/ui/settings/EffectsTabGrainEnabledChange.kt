/*
 * Writes the value into the local enabled state first, then reports the same value to
 * onGrainEnabledChange, for both true and false.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.runtime.MutableState

internal class EffectsTabGrainEnabledChange(private val onGrainEnabledChange: Function1<Boolean, Unit>, private val localGrainEnabledDelegate: MutableState<Boolean>) :
    Function1<Boolean, Unit> {

    override fun invoke(value: Boolean) {
        localGrainEnabledDelegate.value = value
        onGrainEnabledChange.invoke(value)
    }
}
