/*
 * Treats each gesture as running from the first finger down to the last finger up. Consecutive
 * quick gestures made with the same finger count form a series, and the callback fires when the
 * series reaches its length.
 */
package dev.dalrarel.apps.shimmer

import android.view.MotionEvent

/**
 * Counts quick taps made with the same number of fingers and reports a triple tap, a two-finger
 * double tap and a three-finger double tap.
 */
internal class TapDetector(private val onTap: (TapEvent) -> Unit) {
    private var downTime = 0L
    /**
     * Most fingers seen down at once during the current gesture; this decides which tap kind the
     * gesture counts as.
     */
    private var pointers = 0
    private var lastUpTime = 0L
    private var lastPointers = 0
    private var count = 0

    fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downTime = event.eventTime
                pointers = 1
            }
            // pointerCount includes the finger just placed, so placing a second finger makes this
            // 2.
            MotionEvent.ACTION_POINTER_DOWN -> pointers = maxOf(pointers, event.pointerCount)
            MotionEvent.ACTION_CANCEL -> count = 0
            MotionEvent.ACTION_UP -> {
                // A long press is no tap and breaks the series.
                if (event.eventTime - downTime > TAP_TIMEOUT_MILLIS) {
                    count = 0
                    return
                }
                // Example: three one-finger taps whose ups are 350 ms apart give counts 1, 2 and 3
                // and fire TRIPLE_TAP; a 500 ms gap restarts the count at 1.
                val continues = pointers == lastPointers && event.eventTime - lastUpTime <= MULTI_TAP_TIMEOUT_MILLIS
                count = if (continues) count + 1 else 1
                lastPointers = pointers
                lastUpTime = event.eventTime
                val tap = when {
                    pointers == 1 && count == 3 -> TapEvent.TRIPLE_TAP
                    pointers == 2 && count == 2 -> TapEvent.TWO_FINGER_DOUBLE_TAP
                    pointers == 3 && count == 2 -> TapEvent.THREE_FINGER_DOUBLE_TAP
                    else -> return
                }
                // Resetting after a report makes the next tap start a fresh series instead of
                // extending this one.
                count = 0
                onTap(tap)
            }
        }
    }

    companion object {
        const val TAP_TIMEOUT_MILLIS = 300L
        const val MULTI_TAP_TIMEOUT_MILLIS = 400L
    }
}
