/*
 * Copies an image into the favorites folder and re-indexes that folder so the library sees the
 * copy. The folder is either a plain file directory or a document tree the user picked. The work
 * runs on the IO dispatcher, and every failure comes back as a failed Result, including a missing
 * stream or a refused document creation.
 */
package dev.dalrarel.apps.shimmer

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saves images into the favorites folder (the app's own or the one the user picked). */
class FavoritesRepository(context: Context, private val folders: ImageFolderRepository) {
    private val context = context.applicationContext

    /** Copies [uri] into the favorites folder, indexes it there, and returns the saved copy's URI. */
    suspend fun saveFavorite(uri: Uri): Result<Uri> = withContext(Dispatchers.IO) {
        runCatching {
            // Makes sure the favorites folder exists and is stored before anything is written into
            // it.
            folders.syncSpecialFolders()
            val folder = Uri.parse(folders.favoritesUri)
            val name = ImageFolderRepository.imageName(uri)
            val target = if (folder.scheme == "file") {
                Uri.fromFile(File(folder.path!!, name))
            } else {
                val parent = DocumentsContract.buildDocumentUriUsingTree(folder, DocumentsContract.getTreeDocumentId(folder))
                val mime = context.contentResolver.getType(uri) ?: "image/*"
                DocumentsContract.createDocument(context.contentResolver, parent, mime, name)
                    ?: error("Could not create $name in $folder")
            }
            // An image already in the favorites folder is not copied onto itself.
            if (target != uri) {
                context.contentResolver.openInputStream(uri)!!.use { input ->
                    context.contentResolver.openOutputStream(target)!!.use { input.copyTo(it) }
                }
            }
            folders.refreshFolder(folder.toString())
            target
        }
    }
}
