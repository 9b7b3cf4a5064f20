/*
 * Narrows an untyped flow to a typed folder-metadata collector, emitting one filtered map for each
 * upstream map.
 */
package dev.dalrarel.apps.shimmer

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each upstream value that is a folder-metadata map (keyed by folder URI) to [collector];
 * other values are dropped.
 */
internal class SpecialFoldersCollector(
    private val collector: FlowCollector<Map<String, ImageFolderRepository.Companion.FolderMetadata>>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A map whose entries all fail the key and value checks is still forwarded, as an empty
        // map.
        if (value !is Map<*, *>) return
        collector.emit(
            value.entries.mapNotNull { (key, metadata) ->
                if (key is String && metadata is ImageFolderRepository.Companion.FolderMetadata) key to metadata else null
            }.toMap(),
        )
    }
}
