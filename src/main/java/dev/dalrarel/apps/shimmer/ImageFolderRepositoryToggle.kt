/*
 * Sets a stored folder's enabled flag, finding the folder by its uri.
 */
package dev.dalrarel.apps.shimmer

import android.util.Log

internal suspend fun ImageFolderRepository.toggleFolderEnabledInDb(uri: String, enabled: Boolean) {
    Log.d("ImageFolderRepository", "Toggling folder $uri enabled=$enabled")
    // An unknown uri gives no id, so nothing is updated.
    dao.getFolderId(uri)?.let { id ->
        dao.updateFolderEnabled(id, enabled)
    }
}
