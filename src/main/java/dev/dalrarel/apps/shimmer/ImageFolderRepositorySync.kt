/*
 * Keeps the folder table in step with the active favorites and shared folders. When a custom uri
 * replaces a default one, the default row is deleted. Both active uris are then inserted as
 * enabled rows, sharing one timestamp for added and modified dates.
 */
package dev.dalrarel.apps.shimmer

import android.util.Log
import dev.dalrarel.apps.shimmer.database.FolderEntity

internal suspend fun ImageFolderRepository.syncSpecialFolderEntries(
    favoritesUri: String,
    defaultFavUri: String,
    sharedUri: String,
    defaultSharedUri: String,
    timestamp: String
): Long {
    // When the uris match, the default row stays, because it is the same row inserted again below.
    if (favoritesUri != defaultFavUri) {
        Log.d("ImageFolderRepository", "Custom favorites active, removing default internal favorites from DB")
        dao.deleteFolderByUri(defaultFavUri)
    }
    if (sharedUri != defaultSharedUri) {
        Log.d("ImageFolderRepository", "Custom shared active, removing default internal shared from DB")
        dao.deleteFolderByUri(defaultSharedUri)
    }
    dao.insertFolder(
        FolderEntity(
            uri = favoritesUri,
            isEnabled = true,
            addedDate = timestamp,
            lastModifiedDate = timestamp
        )
    )
    // Only the shared folder's insert result is returned; the favorites insert result is dropped.
    return dao.insertFolder(
        FolderEntity(
            uri = sharedUri,
            isEnabled = true,
            addedDate = timestamp,
            lastModifiedDate = timestamp
        )
    )
}
