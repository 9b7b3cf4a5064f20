/*
 * Shared helpers for Robolectric tests: real image files on disk and a polling wait that keeps the
 * main looper turning.
 */
package dev.dalrarel.apps.shimmer

import android.os.Looper
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.robolectric.Shadows.shadowOf

/** Writes a real PNG of [width] x [height] at [file], making its folder. */
fun writePng(file: File, width: Int = 8, height: Int = 8): File {
    file.parentFile?.mkdirs()
    ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file)
    return file
}

/** Runs the main looper until [condition] holds, while background work (Room, IO) goes on; fails after 10 s. */
fun awaitUntil(message: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting for $message" }
        // Runs posted main-thread work, then sleeps so background threads can finish before the
        // condition is checked again.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
