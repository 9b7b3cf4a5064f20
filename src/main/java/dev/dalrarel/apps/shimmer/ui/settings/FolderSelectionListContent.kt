package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Text
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import dev.dalrarel.apps.shimmer.R

/**
 * LazyColumn content block for the folder selection screen.
 *
 * Renders, in order:
 * 1. An intro item.
 * 2. When applicable, [FavoriteFolder] as a dedicated Favorites row.
 * 3. When applicable, [SharedFolder] as a dedicated Shared items row.
 * 4. Two static section items.
 * 5. [ActionButtonsItem] showing the add-folder and refresh-all actions.
 * 6. The lazily-rendered list of [FolderCard] composables or a loading / empty
 *    placeholder.
 *
 * @param state The current UI state snapshot from [FolderSelectionUiState].
 * @param onFolderClick Called when the user taps any folder card body.
 * @param onToggleFolder Called when the user toggles any folder card.
 * @param onPickFavoritesClick Called when the user picks the Favorites source.
 * @param onRefreshFolder Called when the user taps the Refresh entry in any
 *   folder card's popup menu.
 * @param onPickSharedClick Called when the user picks the Shared items source.
 * @param onRefreshAll Called when the user asks to refresh all folders.
 * @param onAddFolderClick Called when the user taps "Add Folder".
 * @param onRemoveFolder Called when the user taps the Remove entry in any
 *   folder card's popup menu.
 */
internal fun LazyListScope.FolderSelectionListContent(
    state: FolderSelectionUiState,
    onFolderClick: (folderId: Long, folderName: String) -> Unit,
    onToggleFolder: (folderUri: String, enabled: Boolean) -> Unit,
    onPickFavoritesClick: () -> Unit,
    onRefreshFolder: (folderUri: String) -> Unit,
    onPickSharedClick: () -> Unit,
    onRefreshAll: () -> Unit,
    onAddFolderClick: () -> Unit,
    onRemoveFolder: (folderUri: String) -> Unit,
) {
    item { IntroItem() }
    // The Favorites row is added only when favoritesFolder is non-null; otherwise no item is
    // emitted for it.
    state.favoritesFolder?.let { fav ->
        FavoriteFolder(
            fav,
            onFolderClick = onFolderClick,
            onToggleFolder = onToggleFolder,
            onPickFavoritesClick = onPickFavoritesClick,
            onRefreshFolder = onRefreshFolder,
        )
    }
    // Same rule as Favorites: no Shared row when sharedFolder is null.
    state.sharedFolder?.let { shared ->
        SharedFolder(
            shared,
            onFolderClick = onFolderClick,
            onToggleFolder = onToggleFolder,
            onPickSharedClick = onPickSharedClick,
            onRefreshFolder = onRefreshFolder,
        )
    }
    item { WidgetItem() }
    item { FoldersSectionTitleItem() }
    // The header is always shown, even while loading or when there are no folders.
    ActionButtonsItem(state, onRefreshAll, onAddFolderClick)
    // Loading is checked before emptiness, so an empty list that is still loading shows the
    // loading row rather than the empty placeholder.
    if (state.isLoading) {
        item { LoadingItem() }
    } else if (state.folders.isEmpty()) {
        item { EmptyItem() }
    } else {
        // Keys come from the folder id, so each card keeps its own item state when the list is
        // reordered or refreshed; Compose rejects duplicate keys, so the id must be unique
        // within the list.
        items(
            items = state.folders,
            key = { it.id },
            contentType = { null },
        ) { folder ->
            FolderCard(
                folderItem = folder,
                onClick = { onFolderClick(folder.id, folder.displayName) },
                onToggleClick = { onToggleFolder(folder.uri, it) },
            ) { closeMenu ->
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.menu_refresh)) },
                    leadingIcon = { Icon(painterResource(R.drawable.ic_round_autorenew_24), null) },
                    onClick = { closeMenu(); onRefreshFolder(folder.uri) },
                )
                // The divider sets the error-coloured Remove entry apart from Refresh.
                HorizontalDivider()
                // closeMenu runs before onRemoveFolder, so the menu is dismissed before the card's
                // folder is removed; removal is identified by folder URI, not folderId.
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.menu_remove)) },
                    leadingIcon = { Icon(painterResource(R.drawable.ic_round_delete_outline_24), null) },
                    onClick = { closeMenu(); onRemoveFolder(folder.uri) },
                    colors = MenuDefaults.itemColors(textColor = MaterialTheme.colorScheme.error, leadingIconColor = MaterialTheme.colorScheme.error),
                )
            }
        }
    }
} // fun LazyListScope.FolderSelectionListContent()
