package dev.dalrarel.apps.shimmer.ui.settings

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.dalrarel.apps.shimmer.ImageFolderRepository
import dev.dalrarel.apps.shimmer.SpecialFoldersFlow
import dev.dalrarel.apps.shimmer.WallpaperPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** A folder row of the folder screen. */
data class ImageFolderUiModel(
    val id: Long,
    val displayName: String,
    val uri: String,
    val imageCount: Int,
    val isEnabled: Boolean,
)

/** What the folder screen shows; it starts loading until the library first answers. */
data class FolderSelectionUiState(
    val favoritesFolder: ImageFolderUiModel? = null,
    val sharedFolder: ImageFolderUiModel? = null,
    val folders: List<ImageFolderUiModel> = emptyList(),
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
)

/** The folder screen's state and actions, over the image library. */
class FolderSelectionViewModel(
    private val repository: ImageFolderRepository,
    private val preferences: WallpaperPreferences,
) : ViewModel() {
    private val refreshing = MutableStateFlow(false)

    val uiState: StateFlow<FolderSelectionUiState> =
        combine(SpecialFoldersFlow(repository.foldersMetadataFlow), refreshing) { metadata, isRefreshing ->
            val models = metadata.map { (uri, folder) ->
                ImageFolderUiModel(folder.folderId, repository.folderDisplayName(uri), uri, folder.imageCount, folder.isEnabled)
            }
            val favoritesUri = repository.favoritesUri
            val sharedUri = repository.sharedUri
            FolderSelectionUiState(
                favoritesFolder = models.find { it.uri == favoritesUri }?.copy(displayName = "Favorites"),
                sharedFolder = models.find { it.uri == sharedUri }?.copy(displayName = "Shared"),
                folders = models.filter { it.uri != favoritesUri && it.uri != sharedUri },
                isLoading = false,
                isRefreshing = isRefreshing,
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, FolderSelectionUiState())

    init {
        viewModelScope.launch { repository.syncSpecialFolders() }
    }

    fun addFolder(uri: Uri) {
        viewModelScope.launch { repository.addFolder(uri) }
    }

    /** Keeps [uri] as the favorites folder in place of the app's own. */
    fun updateFavoritesUri(uri: Uri) {
        preferences.setFavoritesFolderUri(uri.toString())
        viewModelScope.launch { repository.syncSpecialFolders() }
    }

    /** Keeps [uri] as the shared folder in place of the app's own. */
    fun updateSharedUri(uri: Uri) {
        preferences.setSharedFolderUri(uri.toString())
        viewModelScope.launch { repository.syncSpecialFolders() }
    }

    fun toggleFolderEnabled(uri: String, enabled: Boolean) {
        viewModelScope.launch { repository.toggleFolderEnabled(uri, enabled) }
    }

    fun removeFolder(uri: String) {
        viewModelScope.launch { repository.removeFolder(uri) }
    }

    fun refreshFolder(uri: String) {
        viewModelScope.launch { repository.refreshFolder(uri) }
    }

    /** Rescans every folder; [FolderSelectionUiState.isRefreshing] holds while it runs. */
    fun refreshAll() {
        viewModelScope.launch {
            refreshing.value = true
            try {
                repository.refreshAll()
            } finally {
                refreshing.value = false
            }
        }
    }
}
