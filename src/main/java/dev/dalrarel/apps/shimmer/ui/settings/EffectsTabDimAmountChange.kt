/*
 * Stores every value it is invoked with in the held dim-amount float state, calling nothing else.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.runtime.MutableFloatState

internal class EffectsTabDimAmountChange(private val localDimAmountDelegate: MutableFloatState) :
    Function1<Float, Unit> {

    override fun invoke(value: Float) {
        localDimAmountDelegate.floatValue = value
    }
}
