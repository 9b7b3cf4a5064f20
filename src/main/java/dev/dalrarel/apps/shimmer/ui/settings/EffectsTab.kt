package dev.dalrarel.apps.shimmer.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import dev.dalrarel.apps.shimmer.ChromaticAberrationSettings
import dev.dalrarel.apps.shimmer.DuotoneSettings
import dev.dalrarel.apps.shimmer.GrainSettings
import dev.dalrarel.apps.shimmer.WallpaperPreferences
import kotlin.math.roundToInt
import kotlin.reflect.KMutableProperty0
import kotlinx.coroutines.flow.drop

/** How long the wallpaper may go untouched before it blurs. */
internal val BLUR_TIMEOUT_OPTIONS = listOf(
    TransitionDurationOption(15_000L, "15 s"),
    TransitionDurationOption(30_000L, "30 s"),
    TransitionDurationOption(60_000L, "1 min"),
    TransitionDurationOption(5 * 60_000L, "5 min"),
)

/**
 * The effects tab. Sliders edit local state (the item classes' callbacks write only that); each
 * local value is stored in [preferences] as it changes, and follows a change made elsewhere.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun EffectsTab(
    paddingValues: PaddingValues,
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
) {
    val localBlurAmount = remember { mutableFloatStateOf(blurAmount) }
    val localDimAmount = remember { mutableFloatStateOf(dimAmount) }
    val localGrainEnabled = remember { mutableStateOf(grainSettings.enabled) }
    val localGrainAmount = remember { mutableFloatStateOf(grainSettings.amount) }
    val localGrainScale = remember { mutableFloatStateOf(grainSettings.scale) }
    val localChromaticIntensity = remember { mutableFloatStateOf(chromaticAberrationSettings.intensity) }
    val localChromaticFade = remember { mutableLongStateOf(chromaticAberrationSettings.fadeDurationMillis) }

    Synced(blurAmount, localBlurAmount::floatValue, preferences::setBlurAmount)
    Synced(dimAmount, localDimAmount::floatValue, preferences::setDimAmount)
    Synced(grainSettings.enabled, localGrainEnabled::value)
    Synced(grainSettings.amount, localGrainAmount::floatValue, GrainAmountSetter(preferences))
    Synced(grainSettings.scale, localGrainScale::floatValue, GrainScaleSetter(preferences))
    Synced(
        chromaticAberrationSettings.intensity,
        localChromaticIntensity::floatValue,
        ChromaticAberrationIntensitySetter(preferences),
    )
    Synced(
        chromaticAberrationSettings.fadeDurationMillis,
        localChromaticFade::longValue,
        ChromaticAberrationFadeDurationSetter(preferences),
    )

    val onEffectDurationChange = remember(preferences) { preferences::setEffectTransitionDurationMillis }
    val onGrainEnabledChange = remember(preferences) { GrainEnabledSetter(preferences) }

    LazyColumn(
        contentPadding = paddingValues,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.padding(horizontal = PADDING_X),
    ) {
        item(
            content = EffectsTabEffectsItem(effectDuration, onEffectDurationChange, localBlurAmount, localDimAmount)
                as @Composable LazyItemScope.() -> Unit,
        )
        item(
            content = EffectsTabGrainItem(onGrainEnabledChange, localGrainEnabled, localGrainAmount, localGrainScale)
                as @Composable LazyItemScope.() -> Unit,
        )
        item(
            content = EffectsTabDuotoneItem(
                duotoneSettings,
                preferences::setDuotoneEnabled,
                preferences::setDuotoneAlwaysOn,
                { text -> parseColorHex(text)?.let(preferences::setDuotoneLightColor) },
                DuotoneDarkColorInput(preferences),
                DuotoneBlendModeSetter(preferences),
                DuotonePresetSelector(preferences),
            ) as @Composable LazyItemScope.() -> Unit,
        )
        item {
            SettingsCard("Chromatic aberration") {
                SwitchRow("Colour fringes on touch", chromaticAberrationSettings.enabled, ChromaticAberrationEnabledSetter(preferences))
                val onIntensityChange = remember { EffectsTabChromaticIntensityChange(localChromaticIntensity) }
                val onFadeChange = remember { EffectsTabChromaticFadeDurationChange(localChromaticFade) }
                LabeledSlider("Intensity", localChromaticIntensity.floatValue, onIntensityChange)
                LabeledSlider(
                    "Fade duration",
                    localChromaticFade.longValue.toFloat(),
                    { onFadeChange(it.toLong()) },
                    valueRange = 100f..3000f,
                    valueText = "${localChromaticFade.longValue} ms",
                )
            }
        }
        item {
            SettingsCard("Screen lock") {
                SwitchRow("Blur on screen lock", blurOnScreenLock, BlurOnScreenLockSetter(preferences))
                SwitchRow("Blur after inactivity", blurTimeoutEnabled, BlurTimeoutEnabledSetter(preferences))
                DurationChips(BLUR_TIMEOUT_OPTIONS, blurTimeout, blurTimeoutEnabled, BlurTimeoutMillisSetter(preferences))
            }
        }
    }
}

/** Takes [stored] into [local] when it changes elsewhere, and hands each local change to [store]. */
@Composable
private fun <T> Synced(stored: T, local: KMutableProperty0<T>, store: ((T) -> Unit)? = null) {
    LaunchedEffect(stored) { local.set(stored) }
    if (store != null) LaunchedEffect(Unit) { snapshotFlow { local.get() }.drop(1).collect { store(it) } }
}

/** A slider with its label and value; its accessibility label is [label]. */
@Composable
internal fun LabeledSlider(
    label: String,
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    valueText: String = "${(value * 100).roundToInt()}%",
) {
    Text("$label: $valueText")
    Slider(
        value = value,
        onValueChange = onValueChange,
        valueRange = valueRange,
        modifier = Modifier.semantics { contentDescription = label },
    )
}

/** The blur, dim and effect transition card, drawn from a caller that holds the [Composer]. */
@Suppress("UNCHECKED_CAST")
fun ImageEffectsSettings(
    blurAmount: Float,
    dimAmount: Float,
    effectTransitionDurationMillis: Long,
    onBlurAmountChange: (Float) -> Unit,
    onDimAmountChange: (Float) -> Unit,
    onEffectTransitionDurationChange: (Long) -> Unit,
    composer: Composer,
    changed: Int,
) {
    val content: @Composable () -> Unit = {
        SettingsCard("Image effects") {
            LabeledSlider("Blur", blurAmount, onBlurAmountChange)
            LabeledSlider("Dim", dimAmount, onDimAmountChange)
            LabeledSlider(
                "Effect transition",
                effectTransitionDurationMillis.toFloat(),
                { onEffectTransitionDurationChange(it.toLong()) },
                valueRange = 0f..2000f,
                valueText = "$effectTransitionDurationMillis ms",
            )
        }
    }
    (content as (Composer, Int) -> Unit)(composer, changed)
}

/** The film grain card, drawn from a caller that holds the [Composer]. */
@Suppress("UNCHECKED_CAST")
fun GrainSettings(
    enabled: Boolean,
    amount: Float,
    scale: Float,
    onEnabledChange: (Boolean) -> Unit,
    onAmountChange: (Float) -> Unit,
    onScaleChange: (Float) -> Unit,
    composer: Composer,
    changed: Int,
) {
    val content: @Composable () -> Unit = {
        SettingsCard("Film grain") {
            SwitchRow("Grain", enabled, onEnabledChange)
            LabeledSlider("Grain amount", amount, onAmountChange)
            LabeledSlider("Grain size", scale, onScaleChange, valueRange = 0.5f..4f, valueText = "%.1f".format(scale))
        }
    }
    (content as (Composer, Int) -> Unit)(composer, changed)
}
