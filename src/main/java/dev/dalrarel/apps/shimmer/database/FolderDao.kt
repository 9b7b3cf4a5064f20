/*
 * Provides suspend calls for one-off reads and writes, and Flow queries that Room reruns whenever
 * the folders or images tables change.
 */
package dev.dalrarel.apps.shimmer.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** Reads and writes of the folder library. */
@Dao
interface FolderDao {
    /** Returns the new row id, or -1 when a folder with this URI is already stored. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertFolder(folder: FolderEntity): Long

    /**
     * Null when no folder has this URI; the unique index allows at most one match.
     */
    @Query("SELECT id FROM folders WHERE uri = :uri")
    suspend fun getFolderId(uri: String): Long?

    @Query("DELETE FROM folders WHERE uri = :uri")
    suspend fun deleteFolderByUri(uri: String)

    @Query("UPDATE folders SET isEnabled = :enabled WHERE id = :id")
    suspend fun updateFolderEnabled(id: Long, enabled: Boolean)

    @Query("UPDATE folders SET lastScannedDate = :timestamp WHERE id = :id")
    suspend fun updateFolderLastScanned(id: Long, timestamp: String)

    @Query("SELECT * FROM folders ORDER BY id")
    suspend fun getFolders(): List<FolderEntity>

    /**
     * Rows that clash with an existing folderId and imageUri pair are skipped, so a rescan can
     * insert its whole list again.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertImages(images: List<ImageEntity>)

    /** Prunes the images of [folderId] that are not in [validUris]. */
    @Query("DELETE FROM images WHERE folderId = :folderId AND imageUri NOT IN (:validUris)")
    suspend fun deleteInvalidImages(folderId: Long, validUris: List<String>)

    /**
     * The LEFT JOIN keeps folders without images: COUNT(i.id) ignores the null join row and gives
     * 0, and firstImageUri is null. MIN returns the smallest URI by string order, which is the
     * same image folderImagesFlow lists first.
     */
    @Query(
        "SELECT f.id AS folderId, f.uri AS folderUri, COUNT(i.id) AS imageCount, " +
            "MIN(i.imageUri) AS firstImageUri, f.isEnabled AS isEnabled " +
            "FROM folders f LEFT JOIN images i ON i.folderId = f.id GROUP BY f.id ORDER BY f.id",
    )
    fun folderMetadataFlow(): Flow<List<FolderMetadata>>

    @Query("SELECT imageUri FROM images WHERE folderId = :folderId ORDER BY imageUri")
    fun folderImagesFlow(folderId: Long): Flow<List<String>>

    /**
     * Images of disabled folders are left out; results are ordered by folder id, then by URI.
     */
    @Query(
        "SELECT i.imageUri FROM images i JOIN folders f ON f.id = i.folderId " +
            "WHERE f.isEnabled = 1 ORDER BY f.id, i.imageUri",
    )
    suspend fun getEnabledImageUris(): List<String>

    /** Emits the number of images in enabled folders again on every library change. */
    @Query("SELECT COUNT(*) FROM images i JOIN folders f ON f.id = i.folderId WHERE f.isEnabled = 1")
    fun enabledImageCountFlow(): Flow<Int>

    /**
     * COUNT(*) > 0 yields 1 or 0, read as a Boolean. It is true when at least one enabled folder
     * holds this URI, even if a disabled one does too.
     */
    @Query(
        "SELECT COUNT(*) > 0 FROM images i JOIN folders f ON f.id = i.folderId " +
            "WHERE i.imageUri = :uri AND f.isEnabled = 1",
    )
    suspend fun isImageEnabled(uri: String): Boolean
}
