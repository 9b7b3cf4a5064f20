/*
 * Function object that logs a debug message, then asks the engine to change the image because the
 * current one is no longer valid.
 */
package dev.dalrarel.apps.shimmer

import android.util.Log

internal class InvalidateImageAction(private val engine: ShimmerWallpaperService.ShimmerWallpaperEngine) : () -> Unit {
    override fun invoke() {
        Log.d(
            "ShimmerWallpaperService",
            "Current image is no longer valid, forcing switch"
        )
        engine.requestImageChange()
    }
}
