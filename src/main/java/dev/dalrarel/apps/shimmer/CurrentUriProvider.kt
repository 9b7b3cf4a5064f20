/*
 * Function object that returns the engine's current image URI, read again on each call.
 */
package dev.dalrarel.apps.shimmer

import android.net.Uri

internal class CurrentUriProvider(private val engine: ShimmerWallpaperService.ShimmerWallpaperEngine) : () -> Uri? {
    override fun invoke(): Uri? = engine.currentImageUri
}
