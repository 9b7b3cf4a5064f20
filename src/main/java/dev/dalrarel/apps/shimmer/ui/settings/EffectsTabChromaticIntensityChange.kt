/*
 * Stores every value it is invoked with in the held chromatic-aberration intensity float state,
 * calling nothing else.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.runtime.MutableFloatState

internal class EffectsTabChromaticIntensityChange(private val localChromaticAberrationIntensityDelegate: MutableFloatState) :
    Function1<Float, Unit> {

    override fun invoke(value: Float) {
        localChromaticAberrationIntensityDelegate.floatValue = value
    }
}
