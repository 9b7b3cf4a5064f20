/*
 * Stores every value it is invoked with in the held blur-amount float state, calling nothing else.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.runtime.MutableFloatState

internal class EffectsTabBlurAmountChange(private val localBlurAmountDelegate: MutableFloatState) :
    Function1<Float, Unit> {

    override fun invoke(value: Float) {
        localBlurAmountDelegate.floatValue = value
    }
}
