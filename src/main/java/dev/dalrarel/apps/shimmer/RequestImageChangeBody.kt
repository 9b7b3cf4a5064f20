package dev.dalrarel.apps.shimmer

/**
 * Resolve the next image URI and store it as the pending URI.
 */
internal suspend fun ShimmerWallpaperService.ShimmerWallpaperEngine.requestImageChangeBody() {
    // Just calculate and store the next URI, don't load a bitmap into
    // activeImageSet.
    val uri = folderRepository.nextImageUri()
    // A null result keeps any earlier pending URI rather than clearing it.
    if (uri != null) {
        pendingImageUri = uri
    }
}
