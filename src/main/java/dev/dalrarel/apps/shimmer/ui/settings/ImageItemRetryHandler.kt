package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

// Bumps the retry counter whenever the image fails to load.
internal fun ImageItemRetryHandler(retryHash: MutableState<Int>): (AsyncImagePainter.State.Error) -> Unit =
    { _ -> retryHash.value = retryHash.value + 1 }
