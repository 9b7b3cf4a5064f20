package dev.dalrarel.apps.shimmer

/**
 * Resolve the current or next image URI (or default), then load it and start the transition timer.
 */
internal suspend fun ShimmerWallpaperService.ShimmerWallpaperEngine.rendererReadyBody() {
    var uriToLoad = folderRepository.getCurrentImageUri()
    // If there's no current image or the file is gone, go to the next one
    if (uriToLoad == null || !folderRepository.isImageUriValid(uriToLoad)) {
        // This can still be null, which falls through to the default image.
        uriToLoad = folderRepository.nextImageUri()
    }

    // Load the resolved image, or the default one when none is available.
    if (uriToLoad != null) {
        loadImage(uriToLoad)
    } else {
        loadDefaultImage()
    }

    // Started in every case, including when only the default image loaded.
    transitionScheduler.start()
}
