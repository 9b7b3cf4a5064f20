package dev.dalrarel.apps.shimmer

import android.net.Uri

/**
 * Re-apply the current blur setting to the current image URI (or default) and refresh the active image set.
 */
internal suspend fun ShimmerWallpaperService.ShimmerWallpaperEngine.reBlurCurrentImageBody(uri: Uri?) {
    // A null URI re-blurs the default image instead.
    val imageSet = if (uri != null) {
        imageLoader.loadFromUri(uri, preferences.blurAmount)
    } else {
        imageLoader.loadDefault(preferences.blurAmount)
    }
    // A failed load leaves the previous image set active.
    if (imageSet != null) updateActiveImageSet(imageSet, uri)
}
