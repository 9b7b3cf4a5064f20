/*
 * Scans one folder for images and stores them as image rows in the database. The same step records
 * the folder's last scan time. A scanFolder error reaches the caller as an exception, while
 * database errors are caught, logged and returned as a failed Result.
 */
package dev.dalrarel.apps.shimmer

import android.util.Log
import androidx.room.withTransaction
import dev.dalrarel.apps.shimmer.database.ImageEntity

internal class ScanAndIndexAction(
    private val folderUri: String,
    private val folderId: Long,
    private val repository: ImageFolderRepository,
) {
    suspend operator fun invoke(): Result<Int> {
        Log.d("ImageFolderRepository", "Scanning folder $folderUri (id=$folderId)")
        val images = repository.scanFolder(folderUri)
        Log.d("ImageFolderRepository", "Found ${images.size} images in $folderUri")
        // One timestamp serves as both each image's dateAdded and the folder's last-scanned time,
        // so they match.
        val timestamp = ImageFolderRepository.isoNow()
        val entities =
            images.map { uri ->
                ImageEntity(
                    folderId = folderId,
                    imageUri = uri.toString(),
                    dateAdded = timestamp,
                )
            }
        val result =
            runCatching {
                // The insert, the stale-row delete and the scan-time update all commit together or
                // not at all. The delete receives the full list of URIs found in this scan.
                repository.db.withTransaction {
                    repository.dao.insertImages(entities)
                    repository.dao.deleteInvalidImages(folderId, images.map { it.toString() })
                    repository.dao.updateFolderLastScanned(folderId, timestamp)
                }
                Log.d("ImageFolderRepository", "Index complete for $folderUri")
            }
        // On failure the error is only logged and returned, not rethrown.
        result.onFailure { throwable ->
            Log.e("ImageFolderRepository", "Failed to index images for $folderUri", throwable)
        }
        return result
    }
}
