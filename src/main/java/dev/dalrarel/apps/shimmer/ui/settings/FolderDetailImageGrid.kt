/*
 * Adds a folder's images to a lazy staggered grid as clickable items, then one trailing item
 * showing the image count. Both read the same State, so they stay in step when the list changes.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

internal fun LazyStaggeredGridScope.folderDetailImageGrid(
    images: State<List<Uri>>,
    onImageClick: (Uri) -> Unit
) {
    // Keying by Uri ties each item's state to its image when the list reorders. Keys must be
    // unique, so the list cannot hold the same Uri twice.
    items(
        items = images.value,
        key = { it },
        contentType = { "image" }
    ) { imageUri ->
        ImageItem(
            imageUri = imageUri,
            onImageClick = { onImageClick(imageUri) }
        )
    }

    // The footer is one extra item after the images, so 12 images give 13 grid items.
    item {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = "Total images: ${images.value.size}",
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}
