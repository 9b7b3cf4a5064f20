package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

// Bumps the retry counter whenever the image fails to load.
internal fun ImageItemRetryHandler(retryCount: MutableState<Int>): (AsyncImagePainter.State.Error) -> Unit =
    { _ -> retryCount.value = retryCount.value + 1 }
