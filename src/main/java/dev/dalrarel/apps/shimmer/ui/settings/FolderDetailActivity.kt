package dev.dalrarel.apps.shimmer.ui.settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import dev.dalrarel.apps.shimmer.ImageFolderRepository

/** One folder's images in a grid. */
class FolderDetailActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val folderId = intent.getLongExtra(EXTRA_FOLDER_ID, -1L)
        val folderName = intent.getStringExtra(EXTRA_FOLDER_NAME).orEmpty()
        val repository = ImageFolderRepository(this)
        setContent {
            val images = remember(folderId) { repository.folderImagesFlow(folderId) }.collectAsState(initial = emptyList())
            MaterialTheme {
                FolderDetailScreen(folderName, images, onBack = ::finish, onImageClick = ::openImage)
            }
        }
    }

    private fun openImage(uri: Uri) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (e: ActivityNotFoundException) {
            Log.w("SettingsActivity", "No viewer for $uri", e)
        }
    }

    companion object {
        private const val EXTRA_FOLDER_ID = "folder_id"
        private const val EXTRA_FOLDER_NAME = "folder_name"

        fun createIntent(context: Context, folderId: Long, folderName: String): Intent =
            Intent(context, FolderDetailActivity::class.java)
                .putExtra(EXTRA_FOLDER_ID, folderId)
                .putExtra(EXTRA_FOLDER_NAME, folderName)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FolderDetailScreen(
    folderName: String,
    images: androidx.compose.runtime.State<List<Uri>>,
    onBack: () -> Unit,
    onImageClick: (Uri) -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(folderName) }, navigationIcon = { FolderDetailBackButton(onBack) })
        },
    ) { padding ->
        LazyVerticalStaggeredGrid(
            columns = StaggeredGridCells.Fixed(3),
            contentPadding = padding,
        ) {
            folderDetailImageGrid(images, onImageClick)
        }
    }
}

/** One image of the grid; a failed load is tried again, up to [MAX_RETRIES] times. */
@Composable
internal fun ImageItem(imageUri: Uri, onImageClick: () -> Unit) {
    val retryCount = remember(imageUri) { mutableStateOf(0) }
    val context = LocalContext.current
    AsyncImage(
        model = ImageRequest.Builder(context).data(imageUri).setParameter("retry", retryCount.value).build(),
        contentDescription = ImageFolderRepository.imageName(imageUri),
        contentScale = ContentScale.Crop,
        onError = if (retryCount.value < MAX_RETRIES) ImageItemRetryHandler(retryCount) else null,
        modifier = Modifier.fillMaxWidth().aspectRatio(1f).padding(2.dp).clickable(onClick = onImageClick),
    )
}

private const val MAX_RETRIES = 3
