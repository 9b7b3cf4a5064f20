package dev.dalrarel.apps.shimmer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.util.Log
import dev.dalrarel.apps.shimmer.database.FolderDao
import dev.dalrarel.apps.shimmer.database.FolderEntity
import dev.dalrarel.apps.shimmer.database.ShimmerDatabase
import java.io.File
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * The image library: the folders the user picked (document trees) plus the app's own Favorites
 * and Shared folders, their indexed images, and the wallpaper's current image.
 */
class ImageFolderRepository(context: Context) {
    private val context = context.applicationContext
    internal val db: ShimmerDatabase = ShimmerDatabase.get(this.context)
    internal val dao: FolderDao = db.folderDao()
    private val preferences = WallpaperPreferences.create(this.context)
    /**
     * Holds only the current image URI, under KEY_CURRENT.
     */
    private val state = this.context.getSharedPreferences("image_folder_repository", Context.MODE_PRIVATE)

    /** Every folder's metadata keyed by folder URI, again on each library change. */
    val foldersMetadataFlow: Flow<Map<String, Companion.FolderMetadata>> =
        flow { dao.folderMetadataFlow().collect(MetadataMapCollector(this)) }

    /** Emits on every change of the library (a folder added, removed, toggled or rescanned). */
    val libraryChanges: Flow<Int> = dao.enabledImageCountFlow()

    val defaultFavoritesUri: String get() = Uri.fromFile(File(context.filesDir, "favorites")).toString()
    val defaultSharedUri: String get() = Uri.fromFile(File(context.filesDir, "shared")).toString()
    /**
     * A folder picked in preferences replaces the default directory. Otherwise the app's own
     * directory under filesDir is used, computed again on every read.
     */
    val favoritesUri: String get() = preferences.favoritesFolderUri ?: defaultFavoritesUri
    val sharedUri: String get() = preferences.sharedFolderUri ?: defaultSharedUri

    /** Lists the image documents directly inside [folderUri], in name order. */
    suspend fun scanFolder(folderUri: String): List<Uri> = withContext(Dispatchers.IO) {
        val uri = Uri.parse(folderUri)
        // A file folder is listed from disk and filtered by file extension. A missing or
        // unreadable directory gives an empty list through orEmpty.
        if (uri.scheme == "file") {
            return@withContext File(uri.path!!).listFiles().orEmpty()
                .filter { it.isFile && isImageName(it.name) }
                .sortedBy { it.name }
                .map { Uri.fromFile(it) }
        }
        val treeId = DocumentsContract.getTreeDocumentId(uri)
        val children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, treeId)
        val projection = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
        )
        val found = mutableListOf<Pair<String, Uri>>()
        // Only the document ID and MIME type are queried. Documents whose type starts with image/
        // are kept, so nested directories are skipped.
        context.contentResolver.query(children, projection, null as Bundle?, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getString(0)
                if (cursor.getString(1).orEmpty().startsWith("image/")) {
                    found += id to DocumentsContract.buildDocumentUriUsingTree(uri, id)
                }
            }
        }
        // Tree results are ordered by document ID, not by display name.
        found.sortedBy { it.first }.map { it.second }
    }

    suspend fun scanAndIndex(folderId: Long, uri: String) = ScanAndIndexAction(uri, folderId, this)()

    /** Stores a picked folder enabled and indexes its images. */
    suspend fun addFolder(uri: Uri) {
        // A missing persistable grant is only logged; the folder is still stored and scanned.
        runCatching {
            context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }.onFailure { Log.w("ImageFolderRepository", "No persistable permission for $uri", it) }
        val now = isoNow()
        dao.insertFolder(FolderEntity(uri = uri.toString(), isEnabled = true, addedDate = now, lastModifiedDate = now))
        // The stored row's ID is read back for the scan. If no ID is found, nothing is indexed.
        dao.getFolderId(uri.toString())?.let { scanAndIndex(it, uri.toString()) }
    }

    suspend fun toggleFolderEnabled(uri: String, enabled: Boolean) = toggleFolderEnabledInDb(uri, enabled)

    suspend fun refreshFolder(uri: String) = RefreshFolderAction(uri, this)()

    suspend fun refreshAll() = dao.getFolders().forEach { refreshFolder(it.uri) }

    suspend fun removeFolder(uri: String) = RemoveFolderAction(uri, this)()

    /** Makes sure the Favorites and Shared folders are stored, each as the default or the custom pick, and indexed. */
    suspend fun syncSpecialFolders() {
        // The default directories are created before their entries are synced and refreshed, so
        // the scans find them even on first run.
        withContext(Dispatchers.IO) {
            File(context.filesDir, "favorites").mkdirs()
            File(context.filesDir, "shared").mkdirs()
        }
        syncSpecialFolderEntries(favoritesUri, defaultFavoritesUri, sharedUri, defaultSharedUri, isoNow())
        refreshFolder(favoritesUri)
        refreshFolder(sharedUri)
    }

    fun folderImagesFlow(folderId: Long): Flow<List<Uri>> =
        dao.folderImagesFlow(folderId).map { list -> list.map(Uri::parse) }

    suspend fun isImageManagedAndEnabled(uri: Uri): Boolean = dao.isImageEnabled(uri.toString())

    fun getCurrentImageUri(): Uri? = state.getString(KEY_CURRENT, null)?.let(Uri::parse)

    fun getCurrentImageName(): String? = getCurrentImageUri()?.let(::imageName)

    /** True while the image can still be opened. */
    suspend fun isImageUriValid(uri: Uri): Boolean = withContext(Dispatchers.IO) {
        // If openInputStream returns null, the check is null != null, which is false. Any stream
        // gives true, and a thrown error gives false. The stream is closed at once.
        runCatching { context.contentResolver.openInputStream(uri)?.close() != null }.getOrDefault(false)
    }

    /** Picks the image after the current one among the enabled folders' images and makes it current. */
    suspend fun nextImageUri(): Uri? {
        val uris = dao.getEnabledImageUris()
        if (uris.isEmpty()) return null
        // indexOf gives -1 when the current image is unset or no longer indexed, so the first
        // image is picked then. With three images and the current one at index 2, (2 + 1) % 3 = 0
        // wraps back to the start.
        val next = uris[(uris.indexOf(getCurrentImageUri()?.toString()) + 1) % uris.size]
        // apply writes in the background, but getCurrentImageUri sees the new value at once.
        state.edit().putString(KEY_CURRENT, next).apply()
        return Uri.parse(next)
    }

    /** A folder's name as the user knows it: the last part of its path. */
    fun folderDisplayName(uri: String): String {
        val parsed = Uri.parse(uri)
        // A file folder uses its path, and a tree uses its tree document ID. The ID
        // primary:Pictures/Wallpapers gives Wallpapers, and primary:Pictures gives Pictures after
        // the colon split.
        val path = if (parsed.scheme == "file") parsed.path.orEmpty() else DocumentsContract.getTreeDocumentId(parsed)
        return path.trimEnd('/').substringAfterLast('/').substringAfterLast(':')
    }

    companion object {
        private const val KEY_CURRENT = "current_image_uri"
        private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp", "heic")

        /**
         * ISO-8601 UTC text, used for a folder's added and modified dates.
         */
        fun isoNow(): String = Instant.now().toString()

        /**
         * photo.JPG matches because of lowercase. A name without a dot yields an empty extension,
         * which never matches.
         */
        fun isImageName(name: String): Boolean = name.substringAfterLast('.', "").lowercase() in IMAGE_EXTENSIONS

        /** An image's file name, from its file or document URI. */
        fun imageName(uri: Uri): String = uri.lastPathSegment.orEmpty().substringAfterLast('/').substringAfterLast(':')

        /** Folder metadata as the screens read it. */
        data class FolderMetadata(
            val folderId: Long,
            val imageCount: Int,
            val firstImageUri: Uri?,
            val isEnabled: Boolean,
        )
    }
}
