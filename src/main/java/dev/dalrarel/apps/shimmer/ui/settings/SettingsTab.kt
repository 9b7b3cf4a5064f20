package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** The settings screen's tabs, in the order the bottom bar shows them. */
enum class SettingsTab {
    SOURCES,
    EFFECTS,
    GESTURES,
}

/** The bottom bar's tab items; a tap writes the tab into [selectedTab]. */
@Composable
fun RowScope.ShimmerNavigationItems(selectedTab: MutableState<SettingsTab>) {
    val content = remember(selectedTab) { NavigationBarContent(selectedTab) }
    content(this)
}
