/*
 * Tests the folder settings screens in Robolectric: the folder list activity and the folder detail
 * activity. The list tests cover the special Favorites and Shared rows, adding, refreshing,
 * disabling and removing folders, and picking a custom favorites folder. The system folder picker
 * is answered by hand from the shadow activity with tree URIs of the stub provider. The tests wait
 * for text to appear rather than expecting it at once.
 */
package dev.dalrarel.apps.shimmer.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import dev.dalrarel.apps.shimmer.ImageFolderRepository
import dev.dalrarel.apps.shimmer.WallpaperPreferences
import dev.dalrarel.apps.shimmer.stubs.LocalDocumentsProvider
import dev.dalrarel.apps.shimmer.writePng
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Waits up to 5 s until at least one node shows exactly this text.
 */
private fun ComposeTestRule.waitForText(text: String) =
    waitUntil(5_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

@RunWith(RobolectricTestRunner::class)
class FolderSelectionActivityTest {
    @get:Rule val rule = createAndroidComposeRule<FolderSelectionActivity>()
    private lateinit var root: File

    @Before
    fun setUp() {
        root = File(rule.activity.cacheDir, "documents")
        // Two images under trip and one under picks, written before the provider is registered.
        listOf("trip/a.png", "trip/b.png", "picks/c.png").forEach { writePng(File(root, it)) }
        LocalDocumentsProvider.register(root)
    }

    /** Answers the folder picker the activity opened, as the system would. */
    private fun answerPicker(folder: String?) {
        val shadow = shadowOf(rule.activity)
        // Takes the request the activity started, which must be ACTION_OPEN_DOCUMENT_TREE.
        val request = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.action)
        val result = folder?.let { Intent().setData(LocalDocumentsProvider.treeUri(it)) }
        // null means a cancelled pick, answered with RESULT_CANCELED and no data; otherwise
        // RESULT_OK with the folder's tree URI as data.
        shadow.receiveResult(request.intent, if (folder == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, result)
    }

    private fun addTrip() {
        rule.onNodeWithText("Add folder").performClick()
        answerPicker("trip")
        // Returns only after the trip card shows its two images.
        rule.waitForText("2 images")
    }

    @Test
    fun listsSpecialRowsSectionsAndTheEmptyRow() {
        rule.waitForText("Favorites")
        listOf("Shared", "Your folders", "Add folder", "Refresh all", "No folders yet. Add a folder of images.")
            .forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("The wallpaper shows images from the enabled folders below.").assertExists()
    }

    @Test
    fun addedFolderShowsItsCardAndACancelledPickAddsNothing() {
        rule.waitForText("Favorites")
        rule.onNodeWithText("Add folder").performClick()
        // A cancelled pick leaves the empty-library row in place.
        answerPicker(null)
        rule.waitForIdle()
        rule.onNodeWithText("No folders yet. Add a folder of images.").assertExists()

        addTrip()
        rule.onNodeWithText("trip").assertExists()
        writePng(File(root, "trip/c.png"))
        // The new file reaches the card only after Refresh all rescans, giving 3 images.
        rule.onNodeWithText("Refresh all").performClick()
        rule.waitForText("3 images")
    }

    @Test
    fun loadingRowComesBeforeTheEmptyRow() {
        rule.activity.setContent {
            // Renders the list content alone with a loading state and no-op callbacks, so no
            // repository is involved.
            LazyColumn { FolderSelectionListContent(FolderSelectionUiState(isLoading = true), { _, _ -> }, { _, _ -> }, {}, {}, {}, {}, {}, {}) }
        }
        rule.onNodeWithText("Loading folders…").assertExists()
        rule.onNodeWithText("No folders yet. Add a folder of images.").assertDoesNotExist()
    }

    @Test
    fun cardSwitchDisablesAndMenuRemovesTheFolder() {
        addTrip()
        // Index 2 is the toggleable the test treats as trip's switch. The wait retries the
        // assertion because the switch may show off only after a later recomposition.
        rule.onAllNodes(isToggleable())[2].performScrollTo().performClick()
        rule.waitUntil(5_000) { runCatching { rule.onAllNodes(isToggleable())[2].assertIsOff() }.isSuccess }

        rule.onNodeWithContentDescription("Menu of trip").performScrollTo().performClick()
        rule.onNodeWithText("Remove").performClick()
        rule.waitForText("No folders yet. Add a folder of images.")
    }

    @Test
    fun favoritesMenuPicksACustomFolder() {
        rule.waitForText("Favorites")
        rule.onNodeWithContentDescription("Menu of Favorites").performClick()
        rule.onNodeWithText("Pick folder").performClick()
        // The picked tree URI is stored as the favorites folder, and the Favorites row then counts
        // that folder's single image.
        answerPicker("picks")
        rule.waitUntil(5_000) { WallpaperPreferences.create(rule.activity).favoritesFolderUri != null }
        assertEquals(LocalDocumentsProvider.treeUri("picks").toString(), WallpaperPreferences.create(rule.activity).favoritesFolderUri)
        rule.waitForText("1 images")
    }

    @Test
    fun tappingAFolderOpensItsDetail() {
        addTrip()
        rule.onNodeWithText("trip").performScrollTo().performClick()
        val started = shadowOf(rule.activity).nextStartedActivity
        // Tapping the card starts the detail activity with the folder name as an extra.
        assertEquals(FolderDetailActivity::class.java.name, started.component!!.className)
        assertEquals("trip", started.getStringExtra("folder_name"))
    }
}

@RunWith(RobolectricTestRunner::class)
class FolderDetailActivityTest {
    /**
     * An empty rule, because the activity is launched by ActivityScenario with an intent carrying
     * the folder id.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun showsTheFolderImagesAndGoesBack() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val root = File(context.cacheDir, "documents")
        listOf("trip/a.png", "trip/b.png").forEach { writePng(File(root, it)) }
        LocalDocumentsProvider.register(root)
        val repository = ImageFolderRepository(context)
        val tree = LocalDocumentsProvider.treeUri("trip")
        val id = runBlocking {
            repository.addFolder(tree)
            // The folder id is read from the dao after adding, for createIntent.
            repository.dao.getFolderId(tree.toString())!!
        }

        val scenario = ActivityScenario.launch<FolderDetailActivity>(FolderDetailActivity.createIntent(context, id, "trip"))
        rule.waitForText("Total images: 2")
        rule.onNodeWithText("trip").assertExists()
        // Each image tile is described by its file name.
        rule.onNodeWithContentDescription("a.png").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        // Back finishes the activity.
        scenario.onActivity { assertTrue(it.isFinishing) }
    }
}
