package dev.dalrarel.apps.shimmer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Fallback when no wallpaper is selected: load the default image and apply it, or recycle its bitmaps if the scope
 * is no longer active.
 */
internal suspend fun ShimmerWallpaperService.ShimmerWallpaperEngine.loadDefaultImageBody(scope: CoroutineScope) {
    val imageSet = imageLoader.loadDefault(preferences.blurAmount)
    // Apply only while the scope is active; otherwise release the loaded bitmaps here instead of
    // dropping them.
    if (scope.isActive && imageSet != null) {
        updateActiveImageSet(imageSet, null)
    } else {
        imageSet?.original?.recycle()
        imageSet?.blurred?.forEach { it.recycle() }
    }
}
