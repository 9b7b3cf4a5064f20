/*
 * Turns an untyped upstream flow into a flow of folder metadata keyed by string, by wrapping the
 * downstream collector in a SpecialFoldersCollector.
 */
package dev.dalrarel.apps.shimmer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SpecialFoldersFlow(
    private val upstream: Flow<Any?>
) : Flow<Map<String, ImageFolderRepository.Companion.FolderMetadata>> {
    override suspend fun collect(collector: FlowCollector<Map<String, ImageFolderRepository.Companion.FolderMetadata>>) {
        // Each collect call collects upstream again.
        upstream.collect(SpecialFoldersCollector(collector))
    }
}
