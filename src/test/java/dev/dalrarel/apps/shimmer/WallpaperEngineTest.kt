/*
 * Tests the wallpaper engine and its parts: image loading with blur levels, the renderer's
 * textures and aspect ratio, touch-driven chromatic aberration and pausing while hidden. Engine
 * tests go through EngineHarness on a 90 x 160 surface with 40 x 80 images. The renderer and
 * ImageLoader tests call them directly on bitmaps and pixel arrays.
 */
package dev.dalrarel.apps.shimmer

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WallpaperEngineTest {
    private val harness = EngineHarness()

    @Test
    fun showsTheFolderImageWithItsBlurLevels() {
        val images = harness.addFolder("trip", "a.png")
        val engine = harness.start()

        assertEquals(images[0], engine.currentImageUri)
        assertEquals(images[0], harness.repository.getCurrentImageUri())
        val set = engine.activeImageSet!!
        assertEquals(ImageLoader.BLUR_LEVELS, set.blurred.size)
        awaitUntil("upload and a frame") { !engine.renderer.isEmpty && engine.framesDrawn > 0 }
        // 40 x 80 gives 0.5, matched only after the set is uploaded and a frame drawn.
        assertEquals(set.width.toFloat() / set.height, engine.renderer.aspectRatio, 0.001f)
    }

    @Test
    fun emptyLibraryShowsTheDefaultImage() {
        val engine = harness.start()
        assertNull(engine.currentImageUri)
        assertFalse(engine.activeImageSet!!.original.isRecycled)
    }

    @Test
    fun blurChangeReloadsAtTheNewAmountAndRecyclesTheOldSet() {
        harness.addFolder("trip", "a.png")
        val engine = harness.start()
        val before = engine.activeImageSet!!

        // A blur amount of 0 makes a set with no blurred levels; the replaced set's original
        // bitmap is then recycled.
        harness.preferences.setBlurAmount(0f)

        awaitUntil("re-blurred set") { engine.activeImageSet !== before }
        assertTrue(engine.activeImageSet!!.blurred.isEmpty())
        awaitUntil("old set recycled") { before.original.isRecycled }
    }

    @Test
    fun touchesFadeOverTheChromaticAberrationDuration() {
        harness.preferences.setChromaticAberrationEnabled(true)
        harness.preferences.setChromaticAberrationIntensity(0.8f)
        harness.preferences.setChromaticAberrationFadeDuration(1000)
        val engine = harness.start()
        val now = SystemClock.uptimeMillis()
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 45f, 80f, 0))

        // A touch at 45, 80 on the 90 x 160 surface gives 0.5, 0.5. Halfway through the 1000 ms
        // fade the 0.8 intensity is 0.8 x (1 - 500/1000) = 0.4, and at the full duration the touch
        // is gone.
        val (points, intensities) = engine.touchUniforms(now + 500)
        assertEquals(listOf(0.5f, 0.5f, 0.25f), points.toList())
        assertEquals(0.4f, intensities.single(), 0.001f)
        assertTrue(engine.touchUniforms(now + 1000).second.isEmpty())

        harness.preferences.setChromaticAberrationEnabled(false)
        // With the effect off, a new touch is not recorded at all.
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 45f, 80f, 0))
        assertTrue(engine.touchUniforms(now).second.isEmpty())
    }

    @Test
    fun pausesWhenHiddenAndReleasesGlWithTheSurface() {
        val engine = harness.start()
        awaitUntil("a frame") { engine.framesDrawn > 0 && !engine.renderer.isEmpty }
        engine.onVisibilityChanged(false)
        // A preference change while hidden must not draw a frame.
        harness.preferences.setDimAmount(0.5f)
        val drawn = engine.framesDrawn
        harness.advance(1000)
        assertEquals(drawn, engine.framesDrawn)

        engine.onSurfaceDestroyed(engine.surfaceHolder)
        awaitUntil("renderer released") { engine.renderer.isEmpty }
        engine.onDestroy()
    }

    @Test
    fun rendererKeepsItsTexturesForARecycledOriginalAndReallocatesOnNewShape() {
        val renderer = ImageRenderer()
        val wide = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888)
        renderer.load(ImageSet(wide, emptyList(), 80, 40))
        assertEquals(2f, renderer.aspectRatio, 0.001f)

        val recycled = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).apply { recycle() }
        // A recycled original leaves the old textures and the 2.0 ratio of the 80 x 40 image in
        // place.
        renderer.load(ImageSet(recycled, emptyList(), 40, 80))
        assertEquals(2f, renderer.aspectRatio, 0.001f)

        val tall = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888)
        // A new 40 x 80 shape reallocates and the ratio becomes 0.5.
        renderer.load(ImageSet(tall, ImageLoader.blurLevels(tall, 1f), 40, 80))
        assertEquals(0.5f, renderer.aspectRatio, 0.001f)
        renderer.release()
        assertTrue(renderer.isEmpty)
    }

    @Test
    fun blurLevelsSplitTheRadiusEvenlyAndSpreadLight() {
        // Radius grows by level as level x 6 x amount, so level 4 at amount 0.5 is 12.
        assertEquals(listOf(6, 12, 18, 24), (1..4).map { ImageLoader.blurRadius(it, 1f) })
        assertEquals(listOf(3, 6, 9, 12), (1..4).map { ImageLoader.blurRadius(it, 0.5f) })

        val pixels = IntArray(9).also { it[4] = 0xFF909090.toInt() }
        // Radius 1 on a 3 x 3 image with one lit centre pixel spreads it until all nine pixels
        // hold the same non-zero value.
        ImageLoader.boxBlur(pixels, 3, 3, 1)
        assertTrue(pixels.all { it == pixels[0] && it != 0 })
    }
}
