package dev.dalrarel.apps.shimmer

/**
 * Resolve the next wallpaper URI from the folder repository, load it as the current image and reset the transition
 * timer.
 */
internal suspend fun ShimmerWallpaperService.ShimmerWallpaperEngine.requestAndLoadImageBody() {
    val uri = folderRepository.nextImageUri()
    if (uri != null) {
        loadImage(uri)
        // Reset only when a URI was found, so a null result leaves the timer running.
        transitionScheduler.resetTimer()
    }
}
