/*
 * Deletes the folder row that matches a URI string, through the repository's DAO.
 */
package dev.dalrarel.apps.shimmer

import android.util.Log

internal class RemoveFolderAction(
    private val uri: String,
    private val repository: ImageFolderRepository,
) {
    suspend operator fun invoke() {
        Log.d("ImageFolderRepository", "Removing folder: $uri")
        repository.dao.deleteFolderByUri(uri)
    }
}
