package dev.dalrarel.apps.shimmer.ui.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CompletableDeferred

/** The system folder picker (ACTION_OPEN_DOCUMENT_TREE) as a suspending call. */
class FolderPicker internal constructor() {
    internal var launcher: ManagedActivityResultLauncher<Uri?, Uri?>? = null
    private var pending: CompletableDeferred<Uri?>? = null

    /** Opens the picker and returns the picked tree, or null when the pick is cancelled. */
    suspend fun pick(): Uri? {
        val result = CompletableDeferred<Uri?>()
        pending?.cancel()
        pending = result
        launcher!!.launch(null)
        return result.await()
    }

    internal fun onResult(uri: Uri?) {
        pending?.complete(uri)
        pending = null
    }
}

@Composable
fun rememberFolderPicker(): FolderPicker {
    val picker = remember { FolderPicker() }
    picker.launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree(), picker::onResult)
    return picker
}
