/*
 * Builds a one-argument callback that forwards each new enabled flag along with the folder's uri.
 */
package dev.dalrarel.apps.shimmer.ui.settings

@Suppress("FunctionName")
private fun FolderToggleAction(
    onToggleFolder: (folderUri: String, enabled: Boolean) -> Unit,
    folder: ImageFolderUiModel
): (Boolean) -> Unit =
    { enabled -> onToggleFolder(folder.uri, enabled) }
