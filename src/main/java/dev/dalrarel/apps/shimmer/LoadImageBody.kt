package dev.dalrarel.apps.shimmer

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Load a blurred image set from [uri], then either apply it or recycle its bitmaps if the scope is no longer active.
 */
internal suspend fun ShimmerWallpaperService.ShimmerWallpaperEngine.loadImageBody(scope: CoroutineScope, uri: Uri) {
    val imageSet = imageLoader.loadFromUri(uri, preferences.blurAmount)
    // Apply only while the scope is active; otherwise release the loaded bitmaps here so they are
    // not left unreleased.
    if (scope.isActive && imageSet != null) {
        updateActiveImageSet(imageSet, uri)
    } else {
        imageSet?.original?.recycle()
        imageSet?.blurred?.forEach { it.recycle() }
    }
}
