/*
 * Tests the wallpaper's behaviour end to end through EngineHarness: timed changes, gestures, blur
 * on lock and inactivity, and reaction to folder changes. Each test stores preferences first and
 * then starts the engine. It then moves the Robolectric clock and waits for background loads with
 * awaitUntil.
 */
package dev.dalrarel.apps.shimmer

import android.content.Intent
import dev.dalrarel.apps.shimmer.stubs.LocalDocumentsProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WallpaperBehaviourTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own harness.
     */
    private val harness = EngineHarness()
    private val preferences = harness.preferences

    @Test
    fun timerMovesOnWhileVisibleAndOnlyPicksAPendingImageWhileHidden() {
        // Destructures the first three URIs of the scanned folder, in showing order.
        val (a, b, c) = harness.addFolder("trip", "a.png", "b.png", "c.png")
        preferences.setTransitionIntervalMillis(60_000)
        val engine = harness.start()
        assertEquals(a, engine.currentImageUri)

        harness.advance(60_000)
        awaitUntil("timed change") { engine.currentImageUri == b }

        // While hidden, the timer only picks the next image as pending. That image is shown once
        // the engine is visible again, and pending is cleared.
        engine.onVisibilityChanged(false)
        harness.advance(60_000)
        awaitUntil("pending image") { engine.pendingImageUri == c }
        assertEquals(b, engine.currentImageUri)

        engine.onVisibilityChanged(true)
        awaitUntil("pending image shown") { engine.currentImageUri == c }
        assertNull(engine.pendingImageUri)
    }

    @Test
    fun disabledTransitionsChangeNothing() {
        val (a) = harness.addFolder("trip", "a.png", "b.png")
        preferences.setTransitionEnabled(false)
        val engine = harness.start()
        // A whole day passes. The sleep and advance(0) let any background load finish and post its
        // result, so a late change would still be seen.
        harness.advance(24 * 60 * 60_000L)
        Thread.sleep(100)
        harness.advance(0)
        assertEquals(a, engine.currentImageUri)
    }

    @Test
    fun gesturesRunTheirActions() {
        val (a, b) = harness.addFolder("trip", "a.png", "b.png")
        preferences.setGestureAction(TapEvent.THREE_FINGER_DOUBLE_TAP, GestureAction.NEXT_IMAGE)
        val engine = harness.start()

        // Triple tap goes to the next image with no action stored for it here. The three-finger
        // double tap set above then wraps back to a.
        harness.tap(engine, fingers = 1, count = 3)
        awaitUntil("next image on triple tap") { engine.currentImageUri == b }
        harness.tap(engine, fingers = 3, count = 2)
        awaitUntil("next image on three-finger double tap") { engine.currentImageUri == a }

        // With no action stored for it, a two-finger double tap is expected to save the current
        // image, a, as a favorite and broadcast ACTION_FAVORITE_ADDED.
        harness.tap(engine, fingers = 2, count = 2)
        val saved = File(harness.context.filesDir, "favorites/a.png")
        awaitUntil("favorite saved") { saved.exists() }
        val broadcast = shadowOf(harness.context as android.app.Application).broadcastIntents
        awaitUntil("favorite broadcast") { broadcast.any { it.action == Actions.ACTION_FAVORITE_ADDED } }
    }

    @Test
    fun gestureSetToNoneAndFavoritesWithoutImageDoNothing() {
        preferences.setGestureAction(TapEvent.TRIPLE_TAP, GestureAction.NONE)
        // The library is empty, so there is no current image and saving a favorite has nothing to
        // copy; the favorites directory must not even be created.
        val engine = harness.start()
        harness.tap(engine, fingers = 1, count = 3)
        harness.tap(engine, fingers = 2, count = 2)
        Thread.sleep(200)
        harness.advance(0)
        assertNull(engine.currentImageUri)
        assertFalse(File(harness.context.filesDir, "favorites").exists())
    }

    @Test
    fun screenLockBlursAndUnlockUnblursAndChangesImage() {
        val (_, b) = harness.addFolder("trip", "a.png", "b.png")
        preferences.setEffectTransitionDurationMillis(1000)
        preferences.setChangeImageOnUnlock(true)
        val engine = harness.start()
        assertEquals(0f, engine.blurProgress(), 0f)

        harness.context.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // Locking blurs at once, without the 1000 ms effect transition.
        harness.advance(0)
        assertEquals(1f, engine.blurProgress(), 0f)

        harness.context.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        // Unblurring runs over the effect duration: 500 of 1000 ms leaves 0.5 blur.
        harness.advance(500)
        assertEquals(0.5f, engine.blurProgress(), 0.01f)
        harness.advance(500)
        assertEquals(0f, engine.blurProgress(), 0f)
        awaitUntil("image changed on unlock") { engine.currentImageUri == b }
    }

    @Test
    fun blurTimeoutBlursAfterNoTouch() {
        preferences.setBlurTimeoutEnabled(true)
        preferences.setBlurTimeoutMillis(10_000)
        preferences.setEffectTransitionDurationMillis(0)
        val engine = harness.start()
        // Duration 0 makes the blur jump from 0 to 1 exactly at the 10 s timeout.
        harness.advance(9_000)
        assertEquals(0f, engine.blurProgress(), 0f)
        harness.advance(1_000)
        assertEquals(1f, engine.blurProgress(), 0f)

        harness.tap(engine, fingers = 1, count = 1)
        assertEquals(0f, engine.blurProgress(), 0f)
    }

    @Test
    fun disablingTheCurrentImagesFolderChangesImageButAnotherFolderDoesNot() {
        val (a) = harness.addFolder("trip", "a.png")
        val (x) = harness.addFolder("home", "x.png")
        val engine = harness.start()
        assertEquals(a, engine.currentImageUri)

        val trip = LocalDocumentsProvider.treeUri("trip").toString()
        val home = LocalDocumentsProvider.treeUri("home").toString()
        // Disabling a folder other than the current image's leaves the image alone.
        runBlocking { harness.repository.toggleFolderEnabled(home, false) }
        Thread.sleep(200)
        harness.advance(0)
        assertEquals(a, engine.currentImageUri)

        runBlocking {
            // home is enabled again first, so x is the only enabled image when trip is switched
            // off.
            harness.repository.toggleFolderEnabled(home, true)
            harness.repository.toggleFolderEnabled(trip, false)
        }
        awaitUntil("image of the enabled folder") { engine.currentImageUri == x }
    }
}
