/*
 * Turns an image source into an ImageSet. The image is decoded to cover the current surface, then
 * four blurred copies are built at a quarter of its size. The engine writes targetWidth and
 * targetHeight from the surface size, so later decodes follow the latest size. Decoding runs on
 * the IO dispatcher, and loadFromUri logs failures and returns null. The blur amount is fixed into
 * the levels when they are built, so a new amount needs a new ImageSet.
 */
package dev.dalrarel.apps.shimmer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import java.io.InputStream
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decodes wallpaper images sized for the surface and builds their blur levels on the CPU; the GPU
 * then mixes between two adjacent levels.
 */
class ImageLoader(private val context: Context) {
    /** The surface size the images are decoded for. */
    @Volatile var targetWidth: Int = 1080
    /**
     * Written on the main thread when the surface changes and read on the IO thread during decode,
     * hence volatile.
     */
    @Volatile var targetHeight: Int = 1920

    suspend fun loadFromUri(uri: Uri, blurAmount: Float): ImageSet? = withContext(Dispatchers.IO) {
        runCatching { decode { context.contentResolver.openInputStream(uri) } }
            .onFailure { Log.w("ShimmerWallpaperService", "Could not decode $uri", it) }
            .getOrNull()
            ?.let { imageSet(it, blurAmount) }
    }

    /** The bundled default wallpaper, for an empty library. */
    suspend fun loadDefault(blurAmount: Float): ImageSet? = withContext(Dispatchers.IO) {
        decode { context.resources.openRawResource(R.drawable.default_wallpaper) }?.let { imageSet(it, blurAmount) }
    }

    private fun imageSet(original: Bitmap, blurAmount: Float) =
        ImageSet(original, blurLevels(original, blurAmount), original.width, original.height)

    /** Decodes with the largest power-of-two sample size that still covers the target, then scales down to cover it. */
    private fun decode(open: () -> InputStream?): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open()?.use { BitmapFactory.decodeStream(it, null, bounds) }
        // The bounds pass reads only the header. No size means the stream was null or the data is
        // not a decodable image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        // Halving continues while both sides stay at or above the target. For 4320x7680 with a
        // 1080x1920 target, 2 gives 2160x3840 and 4 gives 1080x1920, while 8 would give 540 wide,
        // so the sample stays 4.
        while (bounds.outWidth / (sample * 2) >= targetWidth && bounds.outHeight / (sample * 2) >= targetHeight) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        // A fresh stream is opened because the bounds pass consumed the first one.
        val decoded = open()?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
        // max picks the factor that makes both sides reach the target, so the image covers the
        // surface and overflows on one axis. A factor of 1 or more means one side is already at or
        // below the target, and the bitmap is returned without enlarging.
        val scale = max(targetWidth.toFloat() / decoded.width, targetHeight.toFloat() / decoded.height)
        if (scale >= 1f) return decoded
        // createScaledBitmap can return its input, so the decoded bitmap is recycled only when a
        // different one comes back.
        return Bitmap.createScaledBitmap(
            decoded,
            (decoded.width * scale).roundToInt().coerceAtLeast(1),
            (decoded.height * scale).roundToInt().coerceAtLeast(1),
            true,
        ).also { if (it !== decoded) decoded.recycle() }
    }

    companion object {
        /** Blur levels built for any blur amount above zero; none for zero. */
        const val BLUR_LEVELS = 4

        /** Box-blur radius of the strongest level at full blur amount, in pixels of the downscaled image. */
        const val MAX_BLUR_RADIUS = 24

        /** Blur levels are built at this fraction of the original's size. */
        private const val BLUR_DOWNSCALE = 4

        /** Level i (1..[BLUR_LEVELS]) gets an even share i/[BLUR_LEVELS] of the radius that [blurAmount] asks for. */
        fun blurRadius(level: Int, blurAmount: Float): Int =
            (blurAmount.coerceIn(0f, 1f) * MAX_BLUR_RADIUS * level / BLUR_LEVELS).roundToInt()

        fun blurLevels(original: Bitmap, blurAmount: Float): List<Bitmap> {
            if (blurAmount <= 0f) return emptyList()
            // A 1080x1920 original gives 270x480 levels. coerceAtLeast keeps a side shorter than
            // four pixels at 1.
            val width = (original.width / BLUR_DOWNSCALE).coerceAtLeast(1)
            val height = (original.height / BLUR_DOWNSCALE).coerceAtLeast(1)
            val small = Bitmap.createScaledBitmap(original, width, height, true)
            val source = IntArray(width * height).also { small.getPixels(it, 0, width, 0, 0, width, height) }
            // The pixels are already copied out, so the scaled copy can be recycled. The original
            // stays for the ImageSet.
            if (small !== original) small.recycle()
            // Each level blurs its own copy of the same source, so levels differ only in radius.
            // With blurAmount 0.5 the radii are 3, 6, 9 and 12. At 0.1, level 1 gets 0.6, which
            // rounds to 1.
            return (1..BLUR_LEVELS).map { level ->
                val pixels = source.copyOf()
                // Three box passes come close to a gaussian blur.
                repeat(3) { boxBlur(pixels, width, height, blurRadius(level, blurAmount)) }
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                    setPixels(pixels, 0, width, 0, 0, width, height)
                }
            }
        }

        /** One horizontal and one vertical box pass of [radius] over ARGB [pixels], edges clamped. */
        fun boxBlur(pixels: IntArray, width: Int, height: Int, radius: Int) {
            // A radius of 0, which weak levels round to at tiny amounts, leaves the pixels
            // untouched.
            if (radius <= 0) return
            val out = IntArray(pixels.size)
            val window = 2 * radius + 1
            for (horizontal in listOf(true, false)) {
                val lines = if (horizontal) height else width
                val length = if (horizontal) width else height
                for (line in 0 until lines) {
                    fun at(k: Int): Int {
                        // Clamping repeats the edge pixel for window positions outside the line.
                        val c = k.coerceIn(0, length - 1)
                        return if (horizontal) line * width + c else c * width + line
                    }
                    val sums = IntArray(4)
                    // The window for position 0 is primed with positions -radius to radius, so the
                    // edge pixel is counted several times.
                    for (k in -radius..radius) accumulate(sums, pixels[at(k)], 1)
                    for (k in 0 until length) {
                        // Each channel's average is sum / window, truncated, and put back at bit
                        // channel * 8. For radius 1 the window is 3, so channel bytes 10, 20 and
                        // 40 average to 23.
                        out[at(k)] = sums.foldIndexed(0) { channel, acc, sum -> acc or ((sum / window) shl (channel * 8)) }
                        // Dropping the left end and adding the next right end re-centres the
                        // window on k + 1.
                        accumulate(sums, pixels[at(k - radius)], -1)
                        accumulate(sums, pixels[at(k + radius + 1)], 1)
                    }
                }
                // Copying back here makes the vertical pass read the horizontal result.
                out.copyInto(pixels)
            }
        }

        private fun accumulate(sums: IntArray, pixel: Int, sign: Int) {
            // ushr with the 0xFF mask reads each byte unsigned, so alpha values above 127 are not
            // sign-extended.
            for (channel in 0 until 4) sums[channel] += sign * ((pixel ushr (channel * 8)) and 0xFF)
        }
    }
}
