/*
 * Turns each emitted list of database folder metadata rows into a map keyed by folder URI string
 * and passes it to the wrapped collector. Each row's optional first image URI string is parsed
 * into a Uri, or stays null.
 */
package dev.dalrarel.apps.shimmer

import android.net.Uri
import android.util.Log
import dev.dalrarel.apps.shimmer.database.FolderMetadata
import kotlinx.coroutines.flow.FlowCollector

internal class MetadataMapCollector(
    private val collector: FlowCollector<Map<String, ImageFolderRepository.Companion.FolderMetadata>>,
) : FlowCollector<List<FolderMetadata>> {
    override suspend fun emit(value: List<FolderMetadata>) {
        Log.d("ImageFolderRepository", "Metadata flow updated: ${value.size} folders")
        val map =
            buildMap(value.size.coerceAtLeast(16)) {
                value.forEach { metadata ->
                    put(
                        metadata.folderUri,
                        ImageFolderRepository.Companion.FolderMetadata(
                            folderId = metadata.folderId,
                            imageCount = metadata.imageCount,
                            firstImageUri = metadata.firstImageUri?.let(Uri::parse),
                            isEnabled = metadata.isEnabled,
                        ),
                    )
                }
            }
        collector.emit(map)
    }
}
