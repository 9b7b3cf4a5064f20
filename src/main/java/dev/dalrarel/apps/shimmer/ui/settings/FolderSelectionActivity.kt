/*
 * Builds the folder settings screen. It creates the preferences, repository and view model,
 * collects the view model's UI state into Compose, and sends screen events back. The three picker
 * actions (adding a folder, the favorites URI and the shared URI) wait on the folder picker inside
 * a coroutine tied to the composition, and they reach the view model only when a result comes
 * back. Toggle, remove and refresh go straight to view model methods, and a folder click opens the
 * detail activity.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import dev.dalrarel.apps.shimmer.ImageFolderRepository
import dev.dalrarel.apps.shimmer.WallpaperPreferences
import kotlinx.coroutines.launch

class FolderSelectionActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = this
        val prefs = WallpaperPreferences.create(context)
        val repo = ImageFolderRepository(context)
        // Built once per onCreate call; the lambdas inside setContent capture this instance.
        val viewModel = FolderSelectionViewModel(repo, prefs)

        setContent {
            val activity = this@FolderSelectionActivity
            val uiState by viewModel.uiState.collectAsState()
            val scope = rememberCoroutineScope()
            val folderPicker = rememberFolderPicker()

            // Remembering the callback with the activity as its key keeps the same lambda across
            // recompositions.
            val onBack = remember(activity) { { activity.finish() } }

            val onFolderClick = remember(activity) {
                { folderId: Long, folderName: String ->
                    activity.startActivity(
                        FolderDetailActivity.createIntent(activity, folderId, folderName)
                    )
                }
            }

            FolderSelectionScreen(
                uiState = uiState,
                onBack = onBack,
                onFolderClick = onFolderClick,
                onAddFolder = {
                    scope.launch {
                        // If pick() returns null, the view model is not called; the same guard
                        // applies to both URI pickers below.
                        folderPicker.pick()?.let { viewModel.addFolder(it) }
                    }
                },
                onPickFavoritesUri = {
                    scope.launch {
                        folderPicker.pick()?.let { viewModel.updateFavoritesUri(it) }
                    }
                },
                onPickSharedUri = {
                    scope.launch {
                        folderPicker.pick()?.let { viewModel.updateSharedUri(it) }
                    }
                },
                onFolderToggle = viewModel::toggleFolderEnabled,
                onFolderRemove = viewModel::removeFolder,
                onFolderRefresh = viewModel::refreshFolder,
                onRefreshAll = viewModel::refreshAll
            )
        }
    }
}
