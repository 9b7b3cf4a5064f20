/*
 * Tests the settings activity tab by tab against the stored preferences. The selected tab is saved
 * and restored, and the sources tab shows the current wallpaper and folders. Each effect,
 * transition and gesture control writes its preference. Controls are reached through semantics
 * actions and values are read back through WallpaperPreferences.create, so changes made outside
 * the screen are checked to show on it too.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import dev.dalrarel.apps.shimmer.DUOTONE_PRESETS
import dev.dalrarel.apps.shimmer.DuotoneBlendMode
import dev.dalrarel.apps.shimmer.DuotonePreset
import dev.dalrarel.apps.shimmer.GestureAction
import dev.dalrarel.apps.shimmer.ImageFolderRepository
import dev.dalrarel.apps.shimmer.TapEvent
import dev.dalrarel.apps.shimmer.WallpaperPreferences
import dev.dalrarel.apps.shimmer.stubs.LocalDocumentsProvider
import dev.dalrarel.apps.shimmer.writePng
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @get:Rule val rule = createAndroidComposeRule<SettingsActivity>()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val preferences = WallpaperPreferences.create(context)

    /** Starts the screen again with [tab] as the last tab stored. */
    private fun open(tab: Int = 0) {
        // The tab is stored first and then the activity is recreated, so the screen reads the tab
        // on start.
        preferences.setLastSelectedTab(tab)
        rule.activityRule.scenario.recreate()
    }

    /**
     * Scrolls the single scrollable container until a node with this text is on screen.
     */
    private fun scrollTo(text: String) = rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    /** Clicks through semantics: rows scrolled under the bottom bar can't take a touch. */
    private fun click(text: String) = rule.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Sets a slider by content description through its SetProgress action, with no drag.
     */
    private fun slide(label: String, value: Float) = rule.onNodeWithContentDescription(label)
        .performSemanticsAction(SemanticsActions.SetProgress) { it(value) }

    @Test
    fun tabsSwitchAndTheLastTabIsRestored() {
        // A stored index of 7 still opens on the tab showing Current wallpaper; choosing Effects
        // stores index 1.
        open(tab = 7)
        rule.onNodeWithText("Current wallpaper").assertExists()
        rule.onNodeWithText("Effects").performClick()
        rule.onNodeWithText("Image effects").assertExists()
        rule.waitUntil { preferences.getLastSelectedTab() == 1 }

        open(tab = 2)
        // Index 2 opens the gestures tab.
        rule.onNodeWithText("Triple tap").assertExists()
    }

    @Test
    fun sourcesTabShowsTheWallpaperAndFoldersAndEditsTransitions() {
        val root = File(context.cacheDir, "documents")
        listOf("trip/a.png", "trip/b.png").forEach { writePng(File(root, it)) }
        LocalDocumentsProvider.register(root)
        val repository = ImageFolderRepository(context)
        runBlocking {
            repository.addFolder(LocalDocumentsProvider.treeUri("trip"))
            // Makes a.png the current image so the sources tab has a wallpaper to name.
            repository.nextImageUri()
        }
        open()

        rule.onNodeWithText("a.png").assertExists()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("2 images").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("trip").assertExists()
        click("Manage folders")
        val started = shadowOf(rule.activity).nextStartedActivity
        assertEquals(FolderSelectionActivity::class.java.name, started.component!!.className)

        scrollTo("1 h")
        click("1 h")
        // 1 h is stored as 3,600,000 ms.
        assertEquals(60 * 60_000L, preferences.transitionIntervalMillis)
        // Each click flips its switch: automatic change goes off and change on unlock goes on,
        // from the states the screen starts with.
        click("Change image automatically")
        click("Change image on unlock")
        assertFalse(preferences.isTransitionEnabled)
        assertTrue(preferences.isChangeImageOnUnlockEnabled)
    }

    @Test
    fun effectsTabStoresEveryChange() {
        open(tab = 1)
        slide("Blur", 0.8f)
        slide("Dim", 0.4f)
        rule.waitForIdle()
        assertEquals(0.8f, preferences.blurAmount)
        assertEquals(0.4f, preferences.dimAmount)

        scrollTo("Film grain")
        slide("Grain amount", 0.6f)
        rule.waitForIdle()
        assertEquals(0.6f, preferences.grainSettings.amount)
        // Setting the grain amount is expected to turn grain on as well.
        assertTrue(preferences.grainSettings.enabled)

        scrollTo("Duotone effect")
        // Enabled through preferences rather than a click; the open screen picks it up and shows
        // the preset controls.
        preferences.setDuotoneEnabled(true)
        rule.waitForIdle()
        scrollTo("Always on")
        click("Duotone effect presets")
        click(DUOTONE_PRESETS[1].name)
        assertEquals(DUOTONE_PRESETS[1].darkColor, preferences.duotoneSettings.darkColor)
        // Choosing a preset copies its colours and stores its index.
        assertEquals(1, preferences.duotonePresetIndex)

        val dark = rule.onNode(hasSetTextAction() and hasText("Dark"))
        // A partial hex value is not stored, so the colour stays the preset's. A full six-digit
        // value is then stored opaque as 0xFF123456.
        dark.performTextReplacement("#12")
        assertEquals(DUOTONE_PRESETS[1].darkColor, preferences.duotoneSettings.darkColor)
        dark.performTextReplacement("#123456")
        assertEquals(0xFF123456.toInt(), preferences.duotoneSettings.darkColor)
        click("Overlay")
        // The Overlay option is expected to store the SCREEN blend mode.
        assertEquals(DuotoneBlendMode.SCREEN, preferences.duotoneSettings.blendMode)

        scrollTo("Colour fringes on touch")
        click("Colour fringes on touch")
        slide("Intensity", 0.9f)
        rule.waitForIdle()
        assertEquals(0.9f, preferences.chromaticAberrationSettings.intensity)
        assertTrue(preferences.chromaticAberrationSettings.enabled)

        scrollTo("Blur after inactivity")
        click("Blur on screen lock")
        click("Blur after inactivity")
        click("1 min")
        // Blur on lock starts on, so one click turns it off; 1 min is stored as 60,000 ms.
        assertFalse(preferences.isBlurOnScreenLockEnabled)
        assertEquals(60_000L, preferences.blurTimeoutMillis)
    }

    @Test
    fun gesturesTabStoresTheChosenAction() {
        open(tab = 2)
        // The first None option on the gestures tab belongs to the triple tap row.
        val tripleTapNone = rule.onAllNodesWithText(GestureAction.NONE.label)[0]
        tripleTapNone.performClick()
        assertEquals(GestureAction.NONE, preferences.getGestureAction(TapEvent.TRIPLE_TAP))
        tripleTapNone.assertIsSelected()
    }

    @Test
    fun changesMadeElsewhereShowOnTheOpenScreen() {
        open(tab = 1)
        preferences.setBlurAmount(0.25f)
        // The label follows a preference set outside the screen, so 0.25 shows as 25%.
        rule.onNodeWithText("Blur: 25%").assertExists()
    }

    @Test
    fun presetOutsideTheListKeepsTheStoredIndex() {
        preferences.setDuotonePresetIndex(3)
        // A preset missing from DUOTONE_PRESETS still applies its colours but leaves the stored
        // index at 3.
        DuotonePresetSelector(preferences)(DuotonePreset("Custom", 0xFF010203.toInt(), 0xFF040506.toInt()))
        assertEquals(3, preferences.duotonePresetIndex)
        assertEquals(0xFF040506.toInt(), preferences.duotoneSettings.darkColor)
    }
}
