/*
 * Shows a back-arrow icon button that passes each click to the caller's onBackClick lambda.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun FolderDetailBackButton(onBackClick: () -> Unit) {
    IconButton(onClick = onBackClick) {
        // The auto-mirrored arrow flips direction in right-to-left layouts.
        Icon(
            imageVector = Icons.AutoMirrored.Default.KeyboardArrowLeft,
            contentDescription = "Back"
        )
    }
}
