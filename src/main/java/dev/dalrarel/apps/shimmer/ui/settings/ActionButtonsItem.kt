/*
 * Adds one lazy-list item that draws the action buttons, driven by the refreshing flag and folder
 * list of the given state.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.foundation.lazy.LazyListScope

@Suppress("FunctionName")
internal fun LazyListScope.ActionButtonsItem(
    state: FolderSelectionUiState,
    onRefreshAll: () -> Unit,
    onAddFolderClick: () -> Unit
) {
    item {
        // The last argument is true only when at least one folder is listed.
        ActionButtons(
            state.isRefreshing,
            onRefreshAll,
            onAddFolderClick,
            state.folders.isNotEmpty()
        )
    }
}
