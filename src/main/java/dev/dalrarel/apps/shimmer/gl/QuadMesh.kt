/*
 * Keeps the vertex data for one full-screen quad in direct buffers built once, and draws it with
 * client-side attribute arrays.
 */
package dev.dalrarel.apps.shimmer.gl

import android.opengl.GLES30.GL_FLOAT
import android.opengl.GLES30.GL_TRIANGLE_STRIP
import android.opengl.GLES30.glDrawArrays
import android.opengl.GLES30.glEnableVertexAttribArray
import android.opengl.GLES30.glVertexAttribPointer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/** A full-screen quad as a triangle strip; texture coordinates put the bitmap's top row at the top. */
object QuadMesh {
    private val positions = buffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
    /**
     * The bottom corners get v = 1 and the top corners v = 0, because bitmaps upload with their
     * first row at v = 0.
     */
    private val texCoords = buffer(0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f)

    fun draw(attribPosition: Int, attribTexCoords: Int) {
        glEnableVertexAttribArray(attribPosition)
        glVertexAttribPointer(attribPosition, 2, GL_FLOAT, false, 0, positions)
        glEnableVertexAttribArray(attribTexCoords)
        glVertexAttribPointer(attribTexCoords, 2, GL_FLOAT, false, 0, texCoords)
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4)
    }

    private fun buffer(vararg values: Float): FloatBuffer =
        ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(values)
            // Each float takes 4 bytes. Rewinding to 0 makes GL read from the first value.
            position(0)
        }
}
