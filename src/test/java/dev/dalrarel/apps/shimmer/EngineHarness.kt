/*
 * Builds the wallpaper under test on Robolectric: a stub documents provider over a cache folder,
 * the app's preferences and a folder repository, with folders of real PNGs added and scanned
 * through it. start() creates the service and walks its engine through the lifecycle. advance()
 * and tap() then drive the clock and touches against that engine.
 */
package dev.dalrarel.apps.shimmer

import android.content.Context
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import dev.dalrarel.apps.shimmer.stubs.LocalDocumentsProvider
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Drives the wallpaper as the system does, over folders of real images served by the stubs provider. */
class EngineHarness {
    val context: Context = ApplicationProvider.getApplicationContext()
    val root = File(context.cacheDir, "documents").apply { mkdirs() }
    val preferences = WallpaperPreferences.create(context)
    val repository: ImageFolderRepository

    init {
        // The provider is registered before the repository is built. Every folder file lives under
        // root and is reached through treeUri.
        LocalDocumentsProvider.register(root)
        repository = ImageFolderRepository(context)
    }

    /** Adds a folder of PNGs to the library and returns the image URIs in the order they are shown. */
    fun addFolder(name: String, vararg files: String): List<Uri> = runBlocking {
        // Images are 40 x 80, so a loaded set has an aspect ratio of 0.5.
        files.forEach { writePng(File(root, "$name/$it"), 40, 80) }
        val tree = LocalDocumentsProvider.treeUri(name)
        repository.addFolder(tree)
        repository.scanFolder(tree.toString())
    }

    fun start(): ShimmerWallpaperService.ShimmerWallpaperEngine {
        val service = Robolectric.buildService(ShimmerWallpaperService::class.java).create().get()
        val engine = service.onCreateEngine() as ShimmerWallpaperService.ShimmerWallpaperEngine
        // Lifecycle order is create, surface created, surface sized to 90 x 160, then visible;
        // touch tests read positions against that size.
        engine.onCreate(engine.surfaceHolder)
        engine.onSurfaceCreated(engine.surfaceHolder)
        engine.onSurfaceChanged(engine.surfaceHolder, PixelFormat.RGBA_8888, 90, 160)
        engine.onVisibilityChanged(true)
        // This holds even with an empty library, where the default image becomes the active set.
        awaitUntil("first image") { engine.activeImageSet != null }
        return engine
    }

    /** Moves Robolectric's clock on, running what falls due on the main thread. */
    fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Quick taps with [fingers] fingers, [count] times. */
    fun tap(engine: ShimmerWallpaperService.ShimmerWallpaperEngine, fingers: Int, count: Int) = repeat(count) {
        val properties = Array(fingers) { i -> MotionEvent.PointerProperties().apply { id = i } }
        val coords = Array(fingers) { i -> MotionEvent.PointerCoords().apply { x = 20f + 10 * i; y = 40f } }
        val down = android.os.SystemClock.uptimeMillis()
        fun event(action: Int, pointers: Int) =
            MotionEvent.obtain(down, down + 50, action, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        engine.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1))
        for (i in 1 until fingers) {
            // The pointer index sits in the action bits: for the second finger i is 1, so the
            // action is POINTER_DOWN with index 1 and the event carries two pointers.
            engine.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (i shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), i + 1))
        }
        engine.onTouchEvent(event(MotionEvent.ACTION_UP, 1))
        // Spaces repeated taps 100 ms apart on the looper clock.
        advance(100)
    }
}
