/*
 * Returns a function that keys a folder by its uri string.
 */
package dev.dalrarel.apps.shimmer.ui.settings

@Suppress("FunctionName")
private fun FolderUriKey(): (ImageFolderUiModel) -> Any =
    { folder: ImageFolderUiModel -> folder.uri }
