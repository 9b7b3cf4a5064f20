/*
 * Shows the wallpaper's settings screen in Compose and keeps it in step with the stored
 * preferences. ShimmerSettingsScreen reads each setting once into remembered state. It then
 * registers a SharedPreferences change listener that copies changed values back into that state,
 * and passes everything down to ShimmerSettingsContent. The selected tab is restored from
 * preferences and saved back whenever it changes. SettingsActivity only hosts the screen inside
 * MaterialTheme.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.net.Uri
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import dev.dalrarel.apps.shimmer.ImageFolderRepository
import dev.dalrarel.apps.shimmer.TapEvent
import dev.dalrarel.apps.shimmer.WallpaperPreferences

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShimmerSettingsScreen(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // remember keeps one preferences object and one repository across recompositions; the
    // DisposableEffect below is keyed on preferences, so a new instance would unregister and
    // re-register the listener.
    val preferences = remember { WallpaperPreferences.create(context) }
    val repository = remember { ImageFolderRepository(context) }

    // Settings states initialized with current values
    var blurAmount by remember { mutableFloatStateOf(preferences.blurAmount) }
    var dimAmount by remember { mutableFloatStateOf(preferences.dimAmount) }
    var grainSettings by remember { mutableStateOf(preferences.grainSettings) }
    var duotoneSettings by remember { mutableStateOf(preferences.duotoneSettings) }
    var chromaticAberrationSettings by remember { mutableStateOf(preferences.chromaticAberrationSettings) }
    // Until the repository's flow emits, the folder map is empty, so content must handle having no
    // folders.
    val foldersMetadata by repository.foldersMetadataFlow.collectAsState(initial = emptyMap())
    var interval by remember { mutableLongStateOf(preferences.transitionIntervalMillis) }
    var transitionEnabled by remember { mutableStateOf(preferences.isTransitionEnabled) }
    var effectDuration by remember { mutableLongStateOf(preferences.effectTransitionDurationMillis) }
    var blurOnScreenLock by remember { mutableStateOf(preferences.isBlurOnScreenLockEnabled) }
    var blurTimeoutEnabled by remember { mutableStateOf(preferences.isBlurTimeoutEnabled) }
    var blurTimeout by remember { mutableLongStateOf(preferences.blurTimeoutMillis) }
    var changeOnUnlock by remember { mutableStateOf(preferences.isChangeImageOnUnlockEnabled) }

    // Current wallpaper info
    var currentWallpaperUri by remember { mutableStateOf<Uri?>(null) }
    var currentWallpaperName by remember { mutableStateOf<String?>(null) }

    // Fetch current wallpaper info when entering the screen
    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition; the listener below has no branch for the
        // wallpaper URI or name, so both keep the values read here until the screen is recreated.
        currentWallpaperUri = repository.getCurrentImageUri()
        currentWallpaperName = repository.getCurrentImageName()
    }

    // Gesture action states
    var tripleTapAction by remember { mutableStateOf(preferences.getGestureAction(TapEvent.TRIPLE_TAP)) }
    var twoFingerDoubleTapAction by remember {
        mutableStateOf(preferences.getGestureAction(TapEvent.TWO_FINGER_DOUBLE_TAP))
    }
    var threeFingerDoubleTapAction by remember {
        mutableStateOf(preferences.getGestureAction(TapEvent.THREE_FINGER_DOUBLE_TAP))
    }

    // Listen to preference changes
    DisposableEffect(preferences) {
        // Each key string must equal the key that the preferences class writes; a key with no
        // branch, including a null key, falls through the when and changes nothing.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            Log.d(TAG, "Preference changed: $key")
            // A failure while reading one preference is logged, and that state keeps its previous
            // value instead of the exception escaping the listener callback.
            runCatching {
                when (key) {
                    "wallpaper_blur_amount" -> blurAmount = preferences.blurAmount
                    "wallpaper_dim_amount" -> dimAmount = preferences.dimAmount
                    "wallpaper_grain_settings" -> grainSettings = preferences.grainSettings
                    "wallpaper_duotone_settings" -> duotoneSettings = preferences.duotoneSettings
                    "wallpaper_chromatic_aberration_settings" -> {
                        chromaticAberrationSettings = preferences.chromaticAberrationSettings
                    }

                    "wallpaper_transition_interval" -> interval = preferences.transitionIntervalMillis
                    "wallpaper_transition_enabled" -> {
                        transitionEnabled = preferences.isTransitionEnabled
                    }

                    "wallpaper_effect_transition_duration" -> {
                        effectDuration = preferences.effectTransitionDurationMillis
                    }

                    "wallpaper_blur_on_screen_lock" -> {
                        blurOnScreenLock = preferences.isBlurOnScreenLockEnabled
                    }

                    "wallpaper_blur_timeout_enabled" -> {
                        blurTimeoutEnabled = preferences.isBlurTimeoutEnabled
                    }

                    "wallpaper_blur_timeout_millis" -> blurTimeout = preferences.blurTimeoutMillis
                    "wallpaper_change_image_on_unlock" -> {
                        changeOnUnlock = preferences.isChangeImageOnUnlockEnabled
                    }

                    "gesture_triple_tap_action" -> {
                        tripleTapAction = preferences.getGestureAction(TapEvent.TRIPLE_TAP)
                    }

                    "gesture_two_finger_double_tap_action" -> {
                        twoFingerDoubleTapAction = preferences.getGestureAction(TapEvent.TWO_FINGER_DOUBLE_TAP)
                    }

                    "gesture_three_finger_double_tap_action" -> {
                        threeFingerDoubleTapAction = preferences.getGestureAction(TapEvent.THREE_FINGER_DOUBLE_TAP)
                    }
                }
            }.onFailure {
                Log.e(TAG, "Error updating UI for preference: $key", it)
            }
        }
        // Registering happens after the state is first read, so a change made between the read and
        // the registration is not seen until that key changes again.
        preferences.registerListener(listener)
        // The returned disposable is the effect's cleanup and runs when the screen leaves
        // composition or the preferences object changes.
        PreferenceListenerDisposable(preferences, listener)
    }

    // The MutableState itself is remembered, not just its value, so it can be handed to the
    // navigation items, which write to it.
    val selectedTabState = remember {
        val allTabs = SettingsTab.entries
        val savedIndex = preferences.getLastSelectedTab()
        // A stored index that is negative or past the last entry, such as -1, falls back to
        // SOURCES rather than indexing out of range.
        val initialTab = if (savedIndex >= 0 && savedIndex <= allTabs.lastIndex) {
            allTabs[savedIndex]
        } else {
            SettingsTab.SOURCES
        }
        mutableStateOf(initialTab)
    }
    val selectedTab by selectedTabState

    // Keyed on the tab, this runs on first composition and again after each tab switch; it stores
    // the ordinal, so reordering SettingsTab entries changes which tab a saved index restores.
    LaunchedEffect(selectedTab) {
        preferences.setLastSelectedTab(selectedTab.ordinal)
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(title = { Text("Shimmer") })
        },
        bottomBar = {
            NavigationBar {
                // Passing the state object lets a tap on a navigation item change selectedTab,
                // which recomposes the content and triggers the save above.
                ShimmerNavigationItems(selectedTab = selectedTabState)
            }
        }
    ) { innerPadding ->
        Surface(
            modifier = Modifier.fillMaxSize()
        ) {
            // In this file the setting variables are assigned only by the listener. A change made
            // in the content therefore shows up here once it is written to preferences and the
            // listener reads it back.
            ShimmerSettingsContent(
                paddingValues = innerPadding,
                context = context,
                selectedTab = selectedTab,
                foldersMetadata = foldersMetadata,
                repository = repository,
                currentWallpaperUri = currentWallpaperUri,
                currentWallpaperName = currentWallpaperName,
                transitionEnabled = transitionEnabled,
                interval = interval,
                changeOnUnlock = changeOnUnlock,
                preferences = preferences,
                blurAmount = blurAmount,
                dimAmount = dimAmount,
                grainSettings = grainSettings,
                duotoneSettings = duotoneSettings,
                chromaticAberrationSettings = chromaticAberrationSettings,
                effectDuration = effectDuration,
                blurOnScreenLock = blurOnScreenLock,
                blurTimeoutEnabled = blurTimeoutEnabled,
                blurTimeout = blurTimeout,
                tripleTapAction = tripleTapAction,
                twoFingerDoubleTapAction = twoFingerDoubleTapAction,
                threeFingerDoubleTapAction = threeFingerDoubleTapAction
            )
        }
    }
}

/**
 * Tag for the listener's debug and error logs.
 */
private const val TAG = "SettingsActivity"

/** The launcher screen and the wallpaper's settings activity. */
class SettingsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Compose content is set once per activity creation; the screen then reads its settings
        // fresh from preferences through remember.
        setContent {
            MaterialTheme {
                ShimmerSettingsScreen()
            }
        }
    }
}
