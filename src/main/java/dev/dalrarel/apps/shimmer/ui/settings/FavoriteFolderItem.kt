/*
 * Adds one lazy-list item holding a folder card for the favorites folder. The card's click and
 * toggle are forwarded with the folder's id and name or its uri. The card's menu gets two entries,
 * pick favorites and refresh folder. Each entry runs its action and then calls the closeMenu
 * callback that FolderCard hands to the menu content.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.remember

@Suppress("FunctionName")
internal fun LazyListScope.FavoriteFolder(
    fav: ImageFolderUiModel,
    onFolderClick: (folderId: Long, folderName: String) -> Unit,
    onToggleFolder: (folderUri: String, enabled: Boolean) -> Unit,
    onPickFavoritesClick: () -> Unit,
    onRefreshFolder: (uri: String) -> Unit
) {
    item {
        FolderCard(
            fav,
            { onFolderClick(fav.id, fav.displayName) },
            { enabled -> onToggleFolder(fav.uri, enabled) }
        ) { closeMenu ->
            val onPickFavorites = remember(onPickFavoritesClick, closeMenu) {
                {
                    // The pick runs before the menu closes. This lambda is remembered and rebuilt
                    // only when either callback changes.
                    onPickFavoritesClick()
                    closeMenu()
                }
            }
            DropdownMenuItem(
                text = pickFavoritesMenuItem,
                onClick = onPickFavorites,
                leadingIcon = pickFavoritesMenuIcon
            )
            // Unlike the pick entry, this handler is a new lambda on each recomposition.
            DropdownMenuItem(
                text = refreshFolderMenuItem,
                onClick = {
                    onRefreshFolder(fav.uri)
                    closeMenu()
                },
                leadingIcon = refreshFolderMenuIcon
            )
        }
    }
}
