/*
 * Pairs a transition duration in milliseconds with its display label.
 */
package dev.dalrarel.apps.shimmer.ui.settings

data class TransitionDurationOption(
    val millis: Long,
    val label: String
)
