/*
 * Builds a no-argument callback that reports the folder's id and display name to onFolderClick.
 */
package dev.dalrarel.apps.shimmer.ui.settings

@Suppress("FunctionName")
private fun FolderOpenAction(
    onFolderClick: (folderId: Long, folderName: String) -> Unit,
    folder: ImageFolderUiModel
): () -> Unit =
    {
        onFolderClick(folder.id, folder.displayName)
    }
