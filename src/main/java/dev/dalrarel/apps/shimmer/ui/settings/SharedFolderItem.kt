/*
 * Adds one lazy-list item with a folder card for the shared folder. Its click passes the folder's
 * id and display name, and its toggle passes the uri and the new flag. The card's menu has a pick
 * entry and a refresh entry. Both entries call closeMenu, which FolderCard supplies, after their
 * action.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.remember

@Suppress("FunctionName")
internal fun LazyListScope.SharedFolder(
    shared: ImageFolderUiModel,
    onFolderClick: (folderId: Long, folderName: String) -> Unit,
    onToggleFolder: (folderUri: String, enabled: Boolean) -> Unit,
    onPickSharedClick: () -> Unit,
    onRefreshFolder: (uri: String) -> Unit
) {
    item {
        FolderCard(
            shared,
            { onFolderClick(shared.id, shared.displayName) },
            { enabled -> onToggleFolder(shared.uri, enabled) }
        ) { closeMenu ->
            val onPickShared = remember(onPickSharedClick, closeMenu) {
                {
                    // The pick callback fires first, then the menu closes. The lambda is
                    // remembered and rebuilt only when either callback changes.
                    onPickSharedClick()
                    closeMenu()
                }
            }
            DropdownMenuItem(
                text = pickMenuText,
                onClick = onPickShared,
                leadingIcon = pickMenuIcon
            )
            // Refresh targets this folder's uri, and its handler is rebuilt on every
            // recomposition.
            DropdownMenuItem(
                text = refreshMenuText,
                onClick = {
                    onRefreshFolder(shared.uri)
                    closeMenu()
                },
                leadingIcon = refreshMenuIcon
            )
        }
    }
}
