/*
 * Drives a repeating timer on a Handler whose enabled state and period come from callbacks that
 * are read at every reset.
 */
package dev.dalrarel.apps.shimmer

import android.os.Handler

/**
 * Runs [onTransition] every [intervalMillis] while [isEnabled] holds. The next tick is always
 * scheduled before the transition runs, so a transition that finds no image keeps the timer going.
 */
class TransitionScheduler(
    private val handler: Handler,
    private val isEnabled: () -> Boolean,
    private val intervalMillis: () -> Long,
    private val onTransition: () -> Unit,
) {
    private val tick = Runnable {
        resetTimer()
        onTransition()
    }

    fun start() = resetTimer()

    /** Restarts the interval from now, or stops the timer when transitions are disabled. */
    fun resetTimer() {
        // Removing first keeps at most one tick queued, so repeated calls restart the interval
        // instead of stacking ticks. The period is read again each time.
        handler.removeCallbacks(tick)
        if (isEnabled()) handler.postDelayed(tick, intervalMillis())
    }

    fun stop() = handler.removeCallbacks(tick)
}
