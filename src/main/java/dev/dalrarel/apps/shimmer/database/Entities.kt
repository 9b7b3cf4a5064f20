/*
 * Declares the two Room tables of the image library and the row shape of the folder summary query.
 * Images reference folders by id. Both tables use unique indices, so repeated inserts of the same
 * folder URI, or of the same image URI within one folder, are rejected rather than duplicated.
 * Dates are kept as strings.
 */
package dev.dalrarel.apps.shimmer.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** A folder of the library, stored under its URI (a document tree, or a file URI for app folders). */
@Entity(tableName = "folders", indices = [Index(value = ["uri"], unique = true)])
data class FolderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val uri: String,
    val isEnabled: Boolean,
    val addedDate: String,
    val lastModifiedDate: String,
    val lastScannedDate: String? = null,
)

/** One indexed image of a folder; deleting the folder deletes its images. */
@Entity(
    tableName = "images",
    foreignKeys = [
        ForeignKey(
            entity = FolderEntity::class,
            parentColumns = ["id"],
            childColumns = ["folderId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index(value = ["folderId", "imageUri"], unique = true)],
)
/**
 * The unique index begins with folderId, so it also serves lookups of a folder's images. The same
 * URI may still appear under two folders.
 */
data class ImageEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val folderId: Long,
    val imageUri: String,
    val dateAdded: String,
)

/** A folder with its image count and first image, as the metadata query returns it. */
data class FolderMetadata(
    val folderId: Long,
    val folderUri: String,
    val imageCount: Int,
    val firstImageUri: String?,
    @ColumnInfo(name = "isEnabled") val isEnabled: Boolean,
)
