/*
 * Builds a callback that passes the folder's uri to onRefreshFolder, then closes the menu.
 */
package dev.dalrarel.apps.shimmer.ui.settings

@Suppress("FunctionName")
private fun FolderRefreshAction(
    onRefreshFolder: (uri: String) -> Unit,
    folder: ImageFolderUiModel,
    closeMenu: () -> Unit
): () -> Unit =
    {
        onRefreshFolder(folder.uri)
        closeMenu()
    }
