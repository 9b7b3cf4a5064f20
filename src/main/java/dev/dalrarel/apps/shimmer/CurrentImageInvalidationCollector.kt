package dev.dalrarel.apps.shimmer

import android.net.Uri
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * On every emission, checks whether the current image is still managed and enabled,
 * and calls [onInvalidated] on the main thread if it is not.
 */
internal class CurrentImageInvalidationCollector(
    private val uriProvider: () -> Uri?,
    private val repository: ImageFolderRepository,
    private val onInvalidated: () -> Unit,
) : FlowCollector<Int> {

    /**
     * The emitted Int is ignored; each emission only triggers a recheck of the current image.
     */
    override suspend fun emit(value: Int) {
        // No current image means nothing to invalidate.
        val uri = uriProvider() ?: return
        if (repository.isImageManagedAndEnabled(uri)) return
        Log.d("ImageFolderRepository", "Current image $uri invalidated by library change")
        // The callback always runs on the main thread, whatever dispatcher collects the flow.
        withContext(Dispatchers.Main) {
            onInvalidated()
        }
    }
}
