/*
 * Manages GL texture names for a stack of layers. allocate() creates and configures one texture
 * per bitmap and uploads them, and upload() refreshes pixels in place. bind() attaches a layer to
 * a unit for drawing, and release() returns to the empty state.
 */
package dev.dalrarel.apps.shimmer.gl

import android.graphics.Bitmap
import android.opengl.GLES30.GL_CLAMP_TO_EDGE
import android.opengl.GLES30.GL_LINEAR
import android.opengl.GLES30.GL_TEXTURE0
import android.opengl.GLES30.GL_TEXTURE_2D
import android.opengl.GLES30.GL_TEXTURE_MAG_FILTER
import android.opengl.GLES30.GL_TEXTURE_MIN_FILTER
import android.opengl.GLES30.GL_TEXTURE_WRAP_S
import android.opengl.GLES30.GL_TEXTURE_WRAP_T
import android.opengl.GLES30.glActiveTexture
import android.opengl.GLES30.glBindTexture
import android.opengl.GLES30.glDeleteTextures
import android.opengl.GLES30.glGenTextures
import android.opengl.GLES30.glTexParameteri
import android.opengl.GLUtils

/**
 * One 2D texture per layer (the original, then each blur level), so any two layers can be bound
 * to two texture units and mixed in the shader. Must be used on the GL thread.
 */
class TextureArray {
    private var ids = IntArray(0)

    /** Width over height of the first layer, as allocated. */
    var aspectRatio: Float = 0f
        private set

    val isEmpty: Boolean get() = ids.isEmpty()
    val size: Int get() = ids.size

    /** Frees the current layers and creates one texture per bitmap. */
    fun allocate(bitmaps: List<Bitmap>) {
        // Earlier textures are deleted first. The list must be non-empty, because first() throws
        // on an empty list.
        release()
        ids = IntArray(bitmaps.size)
        glGenTextures(ids.size, ids, 0)
        // Example: a 1080 x 1920 first bitmap gives 0.5625.
        aspectRatio = bitmaps.first().width.toFloat() / bitmaps.first().height.toFloat()
        ids.forEach { id ->
            glBindTexture(GL_TEXTURE_2D, id)
            // Linear filtering needs no mipmaps. The GL default minification filter does use them,
            // and a texture without them would sample as black.
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)
            // Clamping makes the shader's shifted coordinates read the edge pixel instead of
            // wrapping to the far side.
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE)
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE)
        }
        upload(bitmaps)
    }

    /** Writes the bitmaps into the existing layers, one bitmap a layer. */
    fun upload(bitmaps: List<Bitmap>) {
        bitmaps.forEachIndexed { layer, bitmap ->
            glBindTexture(GL_TEXTURE_2D, ids[layer])
            // texImage2D redefines level 0 at the bitmap's own size. A layer index past the
            // allocated count throws.
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0)
        }
    }

    /** Binds [layer] to texture [unit]. */
    fun bind(layer: Int, unit: Int) {
        glActiveTexture(GL_TEXTURE0 + unit)
        glBindTexture(GL_TEXTURE_2D, ids[layer])
    }

    fun release() {
        if (ids.isNotEmpty()) glDeleteTextures(ids.size, ids, 0)
        ids = IntArray(0)
        aspectRatio = 0f
    }
}
