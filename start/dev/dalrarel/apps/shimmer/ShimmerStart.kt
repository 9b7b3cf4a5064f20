// The start: runs the app in its host, with Robolectric standing in for Android. It serves the image
// folder given as -Dshimmer.images through the stubs/ documents provider, adds it to the library,
// creates the wallpaper engine through the calls the system makes, opens SettingsActivity, and
// prints what the wallpaper and the settings screen show. Run it as the README says.
package dev.dalrarel.apps.shimmer

import android.content.Context
import android.graphics.PixelFormat
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import dev.dalrarel.apps.shimmer.stubs.LocalDocumentsProvider
import dev.dalrarel.apps.shimmer.ui.settings.SettingsActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShimmerStart {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val context: Context = ApplicationProvider.getApplicationContext()
        val folder = File(System.getProperty("shimmer.images") ?: error("Give a folder of images: -Dshimmer.images=DIR"))
            .absoluteFile
        LocalDocumentsProvider.register(folder.parentFile!!)
        runBlocking { ImageFolderRepository(context).addFolder(LocalDocumentsProvider.treeUri(folder.name)) }

        val service = Robolectric.buildService(ShimmerWallpaperService::class.java).create().get()
        val engine = service.onCreateEngine() as ShimmerWallpaperService.ShimmerWallpaperEngine
        engine.onCreate(engine.surfaceHolder)
        engine.onSurfaceCreated(engine.surfaceHolder)
        engine.onSurfaceChanged(engine.surfaceHolder, PixelFormat.RGBA_8888, 1080, 2400)
        engine.onVisibilityChanged(true)
        awaitUntil("the wallpaper's first image") { engine.activeImageSet != null && engine.framesDrawn > 0 }
        val set = engine.activeImageSet!!
        println("Wallpaper shows: ${engine.currentImageUri?.let(ImageFolderRepository::imageName) ?: "the default image"}")
        println("  uri ${engine.currentImageUri}, ${set.width}x${set.height}, ${set.blurred.size} blur levels, ${engine.framesDrawn} frames drawn")

        ActivityScenario.launch(SettingsActivity::class.java)
        rule.waitUntil(10_000) { texts(rule.onRoot().fetchSemanticsNode()).any { it.endsWith(" images") } }
        println("Settings screen shows: " + texts(rule.onRoot().fetchSemanticsNode()).joinToString(" | "))
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
}
