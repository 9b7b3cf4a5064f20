package dev.dalrarel.apps.shimmer.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import dev.dalrarel.apps.shimmer.ChromaticAberrationSettings
import dev.dalrarel.apps.shimmer.DuotoneSettings
import dev.dalrarel.apps.shimmer.GestureAction
import dev.dalrarel.apps.shimmer.GrainSettings
import dev.dalrarel.apps.shimmer.ImageFolderRepository
import dev.dalrarel.apps.shimmer.TapEvent
import dev.dalrarel.apps.shimmer.WallpaperPreferences

/** How often the wallpaper may change image on its own. */
internal val TRANSITION_INTERVAL_OPTIONS = listOf(
    TransitionDurationOption(15 * 60_000L, "15 min"),
    TransitionDurationOption(30 * 60_000L, "30 min"),
    TransitionDurationOption(60 * 60_000L, "1 h"),
    TransitionDurationOption(6 * 60 * 60_000L, "6 h"),
    TransitionDurationOption(24 * 60 * 60_000L, "24 h"),
)

/** The selected tab's content; every value shown comes from the screen's state. */
@Composable
fun ShimmerSettingsContent(
    paddingValues: PaddingValues,
    context: Context,
    selectedTab: SettingsTab,
    foldersMetadata: Map<String, ImageFolderRepository.Companion.FolderMetadata>,
    repository: ImageFolderRepository,
    currentWallpaperUri: Uri?,
    currentWallpaperName: String?,
    transitionEnabled: Boolean,
    interval: Long,
    changeOnUnlock: Boolean,
    preferences: WallpaperPreferences,
    blurAmount: Float,
    dimAmount: Float,
    grainSettings: GrainSettings,
    duotoneSettings: DuotoneSettings,
    chromaticAberrationSettings: ChromaticAberrationSettings,
    effectDuration: Long,
    blurOnScreenLock: Boolean,
    blurTimeoutEnabled: Boolean,
    blurTimeout: Long,
    tripleTapAction: GestureAction,
    twoFingerDoubleTapAction: GestureAction,
    threeFingerDoubleTapAction: GestureAction,
) {
    when (selectedTab) {
        SettingsTab.SOURCES -> SourcesTab(
            paddingValues, context, foldersMetadata, repository, currentWallpaperUri, currentWallpaperName,
            transitionEnabled, interval, changeOnUnlock, preferences,
        )
        SettingsTab.EFFECTS -> EffectsTab(
            paddingValues, preferences, blurAmount, dimAmount, grainSettings, duotoneSettings,
            chromaticAberrationSettings, effectDuration, blurOnScreenLock, blurTimeoutEnabled, blurTimeout,
        )
        SettingsTab.GESTURES -> GesturesTab(
            paddingValues,
            preferences,
            mapOf(
                TapEvent.TRIPLE_TAP to tripleTapAction,
                TapEvent.TWO_FINGER_DOUBLE_TAP to twoFingerDoubleTapAction,
                TapEvent.THREE_FINGER_DOUBLE_TAP to threeFingerDoubleTapAction,
            ),
        )
    }
}

/** A titled card, as every settings section is drawn. */
@Composable
internal fun SettingsCard(title: String, content: @Composable () -> Unit) {
    Surface(tonalElevation = 2.dp, shape = MaterialTheme.shapes.large) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = PADDING_Y, horizontal = PADDING_X),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

/** A label with a switch at its end; the whole row toggles. */
@Composable
internal fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
    ) {
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

/** One chip per option; the chip of [selectedMillis] is selected. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun DurationChips(
    options: List<TransitionDurationOption>,
    selectedMillis: Long,
    enabled: Boolean,
    onSelect: (Long) -> Unit,
) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { option ->
            FilterChip(
                selected = option.millis == selectedMillis,
                onClick = { onSelect(option.millis) },
                label = { Text(option.label) },
                enabled = enabled,
            )
        }
    }
}

@Composable
private fun SourcesTab(
    paddingValues: PaddingValues,
    context: Context,
    foldersMetadata: Map<String, ImageFolderRepository.Companion.FolderMetadata>,
    repository: ImageFolderRepository,
    currentWallpaperUri: Uri?,
    currentWallpaperName: String?,
    transitionEnabled: Boolean,
    interval: Long,
    changeOnUnlock: Boolean,
    preferences: WallpaperPreferences,
) {
    LazyColumn(
        contentPadding = paddingValues,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.padding(horizontal = PADDING_X),
    ) {
        item {
            SettingsCard("Current wallpaper") {
                Text(if (currentWallpaperUri == null) "Default image" else currentWallpaperName.orEmpty())
            }
        }
        item {
            SettingsCard("Image folders") {
                Button(onClick = { context.startActivity(Intent(context, FolderSelectionActivity::class.java)) }) {
                    Text("Manage folders")
                }
            }
        }
        items(foldersMetadata.entries.toList(), key = { it.key }) { (uri, metadata) ->
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = PADDING_X)) {
                Text(repository.folderDisplayName(uri), modifier = Modifier.weight(1f))
                Text(if (metadata.isEnabled) "${metadata.imageCount} images" else "${metadata.imageCount} images (off)")
            }
        }
        item {
            SettingsCard("Transitions") {
                SwitchRow("Change image automatically", transitionEnabled, TransitionEnabledSetter(preferences))
                DurationChips(TRANSITION_INTERVAL_OPTIONS, interval, transitionEnabled, TransitionIntervalSetter(preferences))
                SwitchRow("Change image on unlock", changeOnUnlock, preferences::setChangeImageOnUnlock)
            }
        }
    }
}

@Composable
private fun GesturesTab(
    paddingValues: PaddingValues,
    preferences: WallpaperPreferences,
    actions: Map<TapEvent, GestureAction>,
) {
    LazyColumn(
        contentPadding = paddingValues,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.padding(horizontal = PADDING_X),
    ) {
        items(TapEvent.entries.toList()) { event ->
            SettingsCard(
                when (event) {
                    TapEvent.TRIPLE_TAP -> "Triple tap"
                    TapEvent.TWO_FINGER_DOUBLE_TAP -> "Two-finger double tap"
                    TapEvent.THREE_FINGER_DOUBLE_TAP -> "Three-finger double tap"
                },
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    GestureAction.entries.forEach { action ->
                        FilterChip(
                            selected = actions[event] == action,
                            onClick = { preferences.setGestureAction(event, action) },
                            label = { Text(action.label) },
                        )
                    }
                }
            }
        }
    }
}
