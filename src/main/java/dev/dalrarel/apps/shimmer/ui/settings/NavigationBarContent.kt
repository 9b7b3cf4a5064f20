/*
 * Draws the sources, effects and gestures tabs as Material 3 navigation bar items in the caller's
 * row. All three items share one MutableState<SettingsTab>: an item shows as selected when the
 * state equals its tab, and clicking it assigns that tab, so at most one of these items is
 * highlighted at a time.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Collections
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import dev.dalrarel.apps.shimmer.R

/**
 * Keeps no selection of its own; the state comes from outside, so the caller sees tab changes made
 * here through the same MutableState.
 */
internal class NavigationBarContent(
    private val selectedTab: MutableState<SettingsTab>,
) {
    @Composable
    operator fun invoke(navigationBarScope: RowScope) {
        // Reading selectedTab.value here during composition subscribes this function to the state,
        // so a click recomposes it and moves the highlight.
        navigationBarScope.NavigationBarItem(
            icon = {
                Icon(Icons.Default.Collections, contentDescription = null)
            },
            label = {
                Text(text = stringResource(id = R.string.tab_sources))
            },
            selected = selectedTab.value == SettingsTab.SOURCES,
            // Click handlers are remembered once for the lifetime of the composition
            onClick = remember {
                {
                    selectedTab.value = SettingsTab.SOURCES
                }
            },
            enabled = true,
        )
        navigationBarScope.NavigationBarItem(
            icon = {
                Icon(Icons.Default.Palette, contentDescription = null)
            },
            label = {
                Text(text = stringResource(id = R.string.tab_effects))
            },
            selected = selectedTab.value == SettingsTab.EFFECTS,
            onClick = remember {
                {
                    // Clicks only assign the state; all three selected flags are recomputed on the
                    // recomposition that follows.
                    selectedTab.value = SettingsTab.EFFECTS
                }
            },
            enabled = true,
        )
        navigationBarScope.NavigationBarItem(
            icon = {
                Icon(Icons.Default.TouchApp, contentDescription = null)
            },
            label = {
                Text(text = stringResource(id = R.string.tab_gestures))
            },
            selected = selectedTab.value == SettingsTab.GESTURES,
            onClick = remember {
                {
                    selectedTab.value = SettingsTab.GESTURES
                }
            },
            enabled = true,
        )
    }
}
