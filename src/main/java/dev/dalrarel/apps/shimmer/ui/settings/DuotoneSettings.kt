/*
 * Builds a settings card for a duotone image effect whose state lives entirely with the caller.
 * Every value arrives as a parameter and every edit leaves through a callback, so nothing on
 * screen changes until the caller passes the new value back in. The master switch controls whether
 * the detailed controls are shown. When it is on, the card shows two hex color fields with live
 * preview dots, a two-segment rendering-mode picker, a preset menu and an always-on switch.
 * Private helpers build the preset menu and its rows, each keeping only its own open/closed flag,
 * and choosing a preset hands the whole DuotonePreset to the caller to apply.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import dev.dalrarel.apps.shimmer.DUOTONE_PRESETS
import dev.dalrarel.apps.shimmer.DuotoneBlendMode
import dev.dalrarel.apps.shimmer.DuotonePreset
import dev.dalrarel.apps.shimmer.R

/**
 * This entry point holds no state of its own. The color fields take both the raw text and a
 * separately computed preview Color, so the caller decides how text maps to a color. This function
 * only checks the text with isValidHexColor to flag errors and never converts it itself.
 */
@Composable
fun DuotoneSettings(
    enabled: Boolean,
    alwaysOn: Boolean,
    lightColorText: String,
    darkColorText: String,
    lightColorPreview: Color,
    darkColorPreview: Color,
    blendMode: DuotoneBlendMode,
    onEnabledChange: (Boolean) -> Unit,
    onAlwaysOnChange: (Boolean) -> Unit,
    onLightColorChange: (String) -> Unit,
    onDarkColorChange: (String) -> Unit,
    onBlendModeChange: (DuotoneBlendMode) -> Unit,
    onPresetSelected: (DuotonePreset) -> Unit,
) {
    // Rounded, slightly raised surface that groups every duotone control into one card; the 12 dp
    // gap between its sections comes from the Column below.
    Surface(
        shape = RoundedCornerShape(16.dp),
        tonalElevation = 2.dp,
    ) {
        Column(
            modifier = Modifier.padding(vertical = PADDING_Y, horizontal = PADDING_X),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Header row where SpaceBetween pushes the icon and title to the start and the enable
            // switch to the end of the full width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon is decorative, so contentDescription is null and accessibility
                    // services skip it; the title text beside it carries the meaning.
                    Icon(
                        painter = painterResource(R.drawable.icon_filter),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        "Duotone effect",
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
                // The switch shows enabled as passed in and only reports taps; if onEnabledChange
                // does not lead to a new enabled value, the switch stays where it was.
                Switch(
                    checked = enabled,
                    onCheckedChange = onEnabledChange,
                )
            }

            Text(
                "Apply a two-color gradient effect that maps image colors to light and dark tones",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )

            // Everything below is composed only while enabled is true and animates in and out when
            // it flips. The always-on switch lives inside, so it cannot be changed while the
            // effect is off.
            AnimatedVisibility(visible = enabled) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        "Custom Colors",
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )

                    // The two text fields share the row equally through weight(1f), with an 8 dp
                    // spacer between them.
                    Row(modifier = Modifier.fillMaxWidth()) {
                        // Each keystroke is forwarded unchanged, and the field shows
                        // lightColorText, so the caller must store the new text or typing will
                        // appear to do nothing. The leading dot paints lightColorPreview at 60%
                        // alpha inside an outline, so very light or very dark colors stay visible
                        // against the field.
                        OutlinedTextField(
                            modifier = Modifier.weight(1f),
                            value = lightColorText,
                            onValueChange = { onLightColorChange(it) },
                            label = { Text("Light", maxLines = 1) },
                            placeholder = { Text("#FFF5F5") },
                            leadingIcon = {
                                Box(
                                    modifier = Modifier
                                        .size(24.dp)
                                        .clip(CircleShape)
                                        .background(lightColorPreview.copy(alpha = 0.6f))
                                        .border(
                                            width = 1.dp,
                                            color = MaterialTheme.colorScheme.outline,
                                            shape = CircleShape,
                                        ),
                                )
                            },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            supportingText = {
                                if (!isValidHexColor(lightColorText)) {
                                    // This message appears together with isError below. Both
                                    // re-run isValidHexColor on the current text at each
                                    // recomposition, so the error appears and clears as the user
                                    // types.
                                    Text("Invalid hex")
                                }
                            },
                            isError = !isValidHexColor(lightColorText),
                        )
                        Spacer(Modifier.width(8.dp))
                        // Mirrors the light field for the dark tone, with its own text, preview
                        // color and callback; validation and preview work the same way.
                        OutlinedTextField(
                            modifier = Modifier.weight(1f),
                            value = darkColorText,
                            onValueChange = { onDarkColorChange(it) },
                            label = { Text("Dark", maxLines = 1) },
                            placeholder = { Text("#200833") },
                            leadingIcon = {
                                Box(
                                    modifier = Modifier
                                        .size(24.dp)
                                        .clip(CircleShape)
                                        .background(darkColorPreview.copy(alpha = 0.6f))
                                        .border(
                                            width = 1.dp,
                                            color = MaterialTheme.colorScheme.outline,
                                            shape = CircleShape,
                                        ),
                                )
                            },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            supportingText = {
                                if (!isValidHexColor(darkColorText)) {
                                    Text("Invalid hex")
                                }
                            },
                            isError = !isValidHexColor(darkColorText),
                        )
                    }

                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "Effect rendering mode",
                                style = MaterialTheme.typography.titleSmall,
                            )
                            // Disabled chip with an empty click handler, used as a static "MODE"
                            // badge. disabledLabelColor is set so the label uses the
                            // onSurfaceVariant color instead of the default faded disabled look.
                            AssistChip(
                                onClick = {},
                                enabled = false,
                                label = { Text(text = "MODE", maxLines = 1) },
                                colors = AssistChipDefaults.assistChipColors(
                                    disabledLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                ),
                            )
                        }
                        // Single-choice row where the highlighted segment is chosen by comparing
                        // blendMode. Tapping reports the mode to the caller rather than changing a
                        // local selection.
                        SingleChoiceSegmentedButtonRow(
                            Modifier.fillMaxWidth()
                        ) {
                            // itemShape(0, 2) gives the first of two segments its start-rounded
                            // corners, and itemShape(1, 2) below gives the second its end-rounded
                            // corners; the count 2 must change if a segment is added. The label
                            // "Filter" selects NORMAL and "Overlay" selects SCREEN.
                            SegmentedButton(
                                shape = SegmentedButtonDefaults.itemShape(0, 2),
                                selected = blendMode == DuotoneBlendMode.NORMAL,
                                onClick = { onBlendModeChange(DuotoneBlendMode.NORMAL) },
                                label = { Text("Filter") },
                            )
                            SegmentedButton(
                                shape = SegmentedButtonDefaults.itemShape(1, 2),
                                selected = blendMode == DuotoneBlendMode.SCREEN,
                                onClick = { onBlendModeChange(DuotoneBlendMode.SCREEN) },
                                label = { Text("Overlay") },
                            )
                        }
                        // Any mode other than NORMAL gets the soft-blend description, so a mode
                        // outside the two segments would still show the overlay text.
                        Text(
                            if (blendMode == DuotoneBlendMode.NORMAL) {
                                "Direct color mapping for high contrast duotone effect"
                            } else {
                                "Soft blend for subtle, overlay-like duotone effect"
                            },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }

                    // A chosen preset only goes to onPresetSelected. The color fields, mode picker
                    // and previews here change only if the caller updates their parameters from
                    // that preset.
                    DuotonePresetDropdown(onPresetSelected = onPresetSelected)

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "Always on",
                            style = MaterialTheme.typography.titleSmall,
                        )
                        // Like the header switch, this only reports changes through
                        // onAlwaysOnChange and shows alwaysOn as given.
                        Switch(
                            checked = alwaysOn,
                            onCheckedChange = onAlwaysOnChange,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Menu-style picker offering NORMAL and SCREEN under the labels "Normal" and "Screen". It keeps
 * only whether its menu is open and reports the chosen mode through onBlendModeSelected.
 */
@Composable
private fun DuotoneBlendModeDropdown(
    selectedBlendMode: DuotoneBlendMode,
    onBlendModeSelected: (DuotoneBlendMode) -> Unit,
) {
    // The open flag is remembered across recompositions and starts closed.
    var expanded by remember { mutableStateOf(false) }
    // The mode-to-label pairs are built once for this composition and reused, and their order sets
    // the order of the menu items.
    val blendModes = remember {
        listOf(
            DuotoneBlendMode.NORMAL to "Normal",
            DuotoneBlendMode.SCREEN to "Screen",
        )
    }
    // Looks up the label for the current mode and falls back to "Normal" if the mode is missing
    // from the list. For example, SCREEN gives "Screen", while any unlisted value shows "Normal".
    val selectedName = blendModes.firstOrNull { it.first == selectedBlendMode }?.second ?: "Normal"

    Box {
        OutlinedButton(
            onClick = { expanded = true },
        ) {
            Text("Blend mode: $selectedName")
        }
        // The enclosing Box anchors the menu to the button. onDismissRequest closes it when the
        // user taps outside or presses back, without choosing anything.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // Each item reports its mode and then closes the menu, so one tap both selects and
            // dismisses.
            blendModes.forEach { (mode, name) ->
                DropdownMenuItem(
                    text = { Text(name) },
                    onClick = {
                        onBlendModeSelected(mode)
                        expanded = false
                    },
                )
            }
        }
    }
}

/**
 * Button that opens a scrollable menu of every entry in DUOTONE_PRESETS, in list order. Choosing
 * one passes that preset to onPresetSelected and closes the menu.
 */
@Composable
private fun DuotonePresetDropdown(onPresetSelected: (DuotonePreset) -> Unit) {
    // Local open/closed flag, remembered across recompositions; only the button opens it, and
    // dismissal or a selection closes it.
    var expanded by remember { mutableStateOf(false) }

    Box {
        Button(
            onClick = { expanded = true },
        ) {
            Text("Duotone effect presets")
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // Fixed 280 by 400 dp box with its own vertical scroll, so a long preset list scrolls
            // inside the menu. With only a few presets, the box still takes the full 400 dp
            // height.
            Column(
                modifier = Modifier
                    .size(280.dp, 400.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // Each preset becomes one menu item whose content is its swatch row. Tapping it
                // reports the preset first and then closes the menu.
                DUOTONE_PRESETS.forEach { preset ->
                    DropdownMenuItem(
                        text = {
                            DuotonePresetOptionRow(preset = preset)
                        },
                        onClick = {
                            onPresetSelected(preset)
                            expanded = false
                        },
                    )
                }
            }
        }
    }
}

/**
 * One menu entry: the preset's two colors as a pair of touching swatches, followed by its name 8
 * dp to the right.
 */
@Composable
private fun DuotonePresetOptionRow(preset: DuotonePreset) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Inner row with no spacing, so the two swatches sit edge to edge and read as one two-tone
        // block.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Darker tone on the left, lighter tone on the right (dark -> light).
            PresetColorSwatch(color = colorIntToComposeColor(preset.darkColor))
            // Both colors are stored on the preset as color ints and are converted with
            // colorIntToComposeColor before drawing.
            PresetColorSwatch(color = colorIntToComposeColor(preset.lightColor))
        }
        Text(preset.name)
    }
}

/**
 * Plain 24 dp filled square: a Surface with no content, the default rectangle shape and no shadow,
 * so only the color shows.
 */
@Composable
private fun PresetColorSwatch(color: Color) {
    Surface(
        modifier = Modifier.size(24.dp),
        color = color,
        shadowElevation = 0.dp,
    ) {}
}
