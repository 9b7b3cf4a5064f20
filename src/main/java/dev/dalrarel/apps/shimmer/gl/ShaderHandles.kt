/*
 * Builds the image shader program and caches its attribute and uniform locations. create()
 * compiles both stages, links them and only then constructs the instance, whose property
 * initialisers query the linked program. Every call must happen on a thread with a current GL
 * context, and release() ends the program's use.
 */
package dev.dalrarel.apps.shimmer.gl

import android.opengl.GLES30.GL_COMPILE_STATUS
import android.opengl.GLES30.GL_FRAGMENT_SHADER
import android.opengl.GLES30.GL_LINK_STATUS
import android.opengl.GLES30.GL_VERTEX_SHADER
import android.opengl.GLES30.glAttachShader
import android.opengl.GLES30.glCompileShader
import android.opengl.GLES30.glCreateProgram
import android.opengl.GLES30.glCreateShader
import android.opengl.GLES30.glDeleteProgram
import android.opengl.GLES30.glDeleteShader
import android.opengl.GLES30.glGetAttribLocation
import android.opengl.GLES30.glGetProgramInfoLog
import android.opengl.GLES30.glGetProgramiv
import android.opengl.GLES30.glGetShaderInfoLog
import android.opengl.GLES30.glGetShaderiv
import android.opengl.GLES30.glGetUniformLocation
import android.opengl.GLES30.glLinkProgram
import android.opengl.GLES30.glShaderSource

/** The image shader's program and the locations of each of its uniforms and attributes. */
class ShaderHandles private constructor(val program: Int) {
    /**
     * Locations are queried once, at construction. A name the linker dropped, or one the source
     * lacks, yields -1, and GL ignores uniform writes to location -1.
     */
    val attribPosition = glGetAttribLocation(program, "aPosition")
    val attribTexCoords = glGetAttribLocation(program, "aTexCoords")
    val uniformMvpMatrix = glGetUniformLocation(program, "uMvpMatrix")
    val uniformTexture0 = glGetUniformLocation(program, "uTexture0")
    val uniformTexture1 = glGetUniformLocation(program, "uTexture1")
    val uniformBlurMix = glGetUniformLocation(program, "uBlurMix")
    val uniformDuotoneLight = glGetUniformLocation(program, "uDuotoneLight")
    val uniformDuotoneDark = glGetUniformLocation(program, "uDuotoneDark")
    val uniformDuotoneOpacity = glGetUniformLocation(program, "uDuotoneOpacity")
    val uniformDuotoneBlendMode = glGetUniformLocation(program, "uDuotoneBlendMode")
    val uniformDimAmount = glGetUniformLocation(program, "uDimAmount")
    val uniformGrainAmount = glGetUniformLocation(program, "uGrainAmount")
    val uniformGrainCount = glGetUniformLocation(program, "uGrainCount")
    val uniformTouchPointCount = glGetUniformLocation(program, "uTouchPointCount")
    /**
     * Array uniforms resolve to element 0; an upload to it passes a count to fill the elements
     * that follow.
     */
    val uniformTouchPoints = glGetUniformLocation(program, "uTouchPoints")
    val uniformTouchIntensities = glGetUniformLocation(program, "uTouchIntensities")
    val uniformAspectRatio = glGetUniformLocation(program, "uAspectRatio")
    val uniformTime = glGetUniformLocation(program, "uTime")
    val uniformAlpha = glGetUniformLocation(program, "uAlpha")

    /**
     * Deleting the program frees the shaders that were flagged at link time; the cached locations
     * mean nothing afterwards.
     */
    fun release() = glDeleteProgram(program)

    companion object {
        /** Compiles and links the image shader on the current GL context. */
        fun create(): ShaderHandles {
            val program = glCreateProgram()
            val shaders = listOf(
                compile(GL_VERTEX_SHADER, ImageShader.VERTEX),
                compile(GL_FRAGMENT_SHADER, ImageShader.FRAGMENT),
            )
            shaders.forEach { glAttachShader(program, it) }
            glLinkProgram(program)
            // The shaders are deleted as soon as the program links; GL only flags attached shaders
            // for deletion and frees them with the program.
            shaders.forEach { glDeleteShader(it) }
            val status = IntArray(1)
            glGetProgramiv(program, GL_LINK_STATUS, status, 0)
            // A failed link throws IllegalStateException carrying the driver's log.
            check(status[0] != 0) { "Image shader did not link: ${glGetProgramInfoLog(program)}" }
            return ShaderHandles(program)
        }

        // Compiles one stage and returns its shader name. A compile error throws before anything
        // is attached, with the shader's log in the message.
        private fun compile(type: Int, source: String): Int {
            val shader = glCreateShader(type)
            glShaderSource(shader, source)
            glCompileShader(shader)
            val status = IntArray(1)
            glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0)
            check(status[0] != 0) { "Image shader did not compile: ${glGetShaderInfoLog(shader)}" }
            return shader
        }
    }
}
