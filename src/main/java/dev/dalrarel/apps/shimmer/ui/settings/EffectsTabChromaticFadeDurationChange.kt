/*
 * Stores every value it is invoked with in the held chromatic-aberration fade-duration long state,
 * calling nothing else.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.runtime.MutableLongState

internal class EffectsTabChromaticFadeDurationChange(private val localChromaticAberrationFadeDurationDelegate: MutableLongState) :
    Function1<Long, Unit> {

    override fun invoke(value: Long) {
        localChromaticAberrationFadeDurationDelegate.longValue = value
    }
}
