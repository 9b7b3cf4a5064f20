/*
 * Rescans a folder that is already indexed, found by its URI string.
 */
package dev.dalrarel.apps.shimmer

import android.util.Log

internal class RefreshFolderAction(
    private val uri: String,
    private val repository: ImageFolderRepository,
) {
    suspend operator fun invoke() {
        Log.d("ImageFolderRepository", "Refreshing folder: $uri")
        // If the URI has no stored folder id, nothing is scanned.
        val folderId = repository.dao.getFolderId(uri) ?: return
        repository.scanAndIndex(folderId, uri)
    }
}
