/*
 * Builds a callback that passes the folder's uri to onRemoveFolder, then closes the menu.
 */
package dev.dalrarel.apps.shimmer.ui.settings

@Suppress("FunctionName")
private fun FolderRemoveAction(
    onRemoveFolder: (uri: String) -> Unit,
    folder: ImageFolderUiModel,
    closeMenu: () -> Unit
): () -> Unit =
    {
        onRemoveFolder(folder.uri)
        closeMenu()
    }
