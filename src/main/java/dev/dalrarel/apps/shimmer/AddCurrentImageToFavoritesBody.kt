package dev.dalrarel.apps.shimmer

import android.util.Log

/**
 * Persist the current wallpaper as a favorite and, on success, broadcast the saved result.
 */
internal suspend fun ShimmerWallpaperService.ShimmerWallpaperEngine.addCurrentImageToFavoritesBody(service: ShimmerWallpaperService) {
    // Throws if no image is current, so call this only while currentImageUri is set.
    val uri = currentImageUri!!
    favoritesRepository.saveFavorite(uri)
        .onSuccess { Actions.broadcastFavoriteAdded(service, it) }
        .onFailure { e ->
            Log.w("ShimmerWallpaperService", "addCurrentImageToFavorites: failed for $currentImageUri", e)
        }
}
