package dev.dalrarel.apps.shimmer

import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES30.glUniform1f
import android.opengl.GLES30.glUniform1fv
import android.opengl.GLES30.glUniform1i
import android.opengl.GLES30.glUniform2f
import android.opengl.GLES30.glUniform3f
import android.opengl.GLES30.glUniform3fv
import android.opengl.GLES30.glUniformMatrix4fv
import android.opengl.GLES30.glUseProgram
import dev.dalrarel.apps.shimmer.gl.QuadMesh
import dev.dalrarel.apps.shimmer.gl.ShaderHandles
import dev.dalrarel.apps.shimmer.gl.TextureArray
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Renders an [ImageSet] with the image shader.
 *
 * Uploads the set's original and blurred bitmaps into a [TextureArray] and draws a
 * quad, interpolating between two adjacent blur levels via the `uBlurMix` uniform.
 *
 * Reloads the TextureArray only when the image set changes
 * (detected by hash code comparison).
 */
class ImageRenderer {

    private val textures = TextureArray()

    /** Cached hash code of the last uploaded image set for change detection. */
    private var loadedHash: Int = 0

    /** Loads a new image set into GPU texture memory if it differs from the current one. */
    fun load(imageSet: ImageSet) {
        val newHash = imageSet.hashCode()
        // Skips re-upload only when the hash matches and textures exist, so after release() the
        // same set loads again.
        if (loadedHash == newHash && !textures.isEmpty) return
        // A recycled original can't be uploaded; the old textures and loadedHash stay, so a later
        // call retries.
        if (imageSet.original.isRecycled) return

        // Layer 0 is the original and blur levels follow in order, so a blur index is also a
        // texture layer index.
        val bitmaps: List<Bitmap> = buildList {
            add(imageSet.original)
            addAll(imageSet.blurred)
        }

        val aspectRatio = imageSet.width.toFloat() / imageSet.height.toFloat()
        // Reallocate when there are no textures, the layer count changes, or the aspect ratio
        // differs by 0.001 or more; otherwise overwrite the existing layers in place.
        if (textures.isEmpty ||
            kotlin.math.abs(textures.aspectRatio - aspectRatio) >= 0.001f ||
            textures.size != bitmaps.size) {
            textures.allocate(bitmaps)
        } else {
            textures.upload(bitmaps)
        }
        // Recorded only after a successful allocate or upload.
        loadedHash = newHash
    }

    /** The aspect ratio of the loaded image. */
    val aspectRatio: Float get() = textures.aspectRatio

    /** True if no image is currently loaded in GPU memory. */
    val isEmpty: Boolean get() = textures.isEmpty

    /**
     * Draws the image quad with blur interpolation between two adjacent blur levels.
     *
     * [blurPercent] is a 0–1 blur level scaled by the highest blur level. The integer part
     * selects which two blur textures to sample, and the fractional part controls interpolation.
     */
    fun draw(
        handles: ShaderHandles,
        mvpMatrix: FloatArray,
        blurPercent: Float,
        alpha: Float,
        duotone: Duotone,
        dimAmount: Float,
        grain: GrainSettings,
        grainCounts: Pair<Float, Float>,
        touchPoints: FloatArray,
        touchIntensities: FloatArray,
        aspectRatio: Float,
        timeSeconds: Float,
    ) {
        // Nothing is drawn without textures or when fully transparent.
        if (textures.isEmpty || alpha <= 0f) return

        // Highest blur level index in the texture array
        val maxBlur = (textures.size - 1).coerceAtLeast(0)
        // Example: 4 layers give maxBlur 3; blurPercent 0.5 gives effectiveBlur 1.5, start 1, end
        // 2 and blurMix 0.5.
        val effectiveBlur = blurPercent * maxBlur
        // Snap to the two nearest texture layers
        val start = floor(effectiveBlur).toInt().coerceIn(0, maxBlur)
        // When effectiveBlur is a whole number, start equals end and blurMix is 0.
        val end = ceil(effectiveBlur).toInt().coerceIn(0, maxBlur)

        glUseProgram(handles.program)

        setUniforms(
            sh = handles,
            mvp = mvpMatrix,
            duotone = duotone,
            dimAmount = dimAmount,
            grain = grain,
            grainCounts = grainCounts,
            touchPoints = touchPoints,
            touchIntensities = touchIntensities,
            aspectRatio = aspectRatio,
            timeSeconds = timeSeconds,
            blurMix = (effectiveBlur - start.toFloat()),
            alpha = alpha,
        )

        // Bind both blur levels for shader interpolation
        textures.bind(start, unit = 0)
        // Sampler uniforms must name the same texture units the layers were bound to.
        glUniform1i(handles.uniformTexture0, 0)
        textures.bind(end, unit = 1)
        glUniform1i(handles.uniformTexture1, 1)

        QuadMesh.draw(handles.attribPosition, handles.attribTexCoords)
    }

    /** Pushes all per-frame uniform values to the shader program. */
    private fun setUniforms(
        sh: ShaderHandles,
        mvp: FloatArray,
        duotone: Duotone,
        dimAmount: Float,
        grain: GrainSettings,
        grainCounts: Pair<Float, Float>,
        touchPoints: FloatArray,
        touchIntensities: FloatArray,
        aspectRatio: Float,
        timeSeconds: Float,
        blurMix: Float,
        alpha: Float
    ) {
        glUniformMatrix4fv(sh.uniformMvpMatrix, 1, false, mvp, 0)

        // Duotone colors: convert 0–255 ARGB → 0–1 RGB for GLES
        glUniform3f(
            sh.uniformDuotoneLight,
            Color.red(duotone.lightColor) / 255f,
            Color.green(duotone.lightColor) / 255f,
            Color.blue(duotone.lightColor) / 255f
        )
        glUniform3f(
            sh.uniformDuotoneDark,
            Color.red(duotone.darkColor) / 255f,
            Color.green(duotone.darkColor) / 255f,
            Color.blue(duotone.darkColor) / 255f
        )
        glUniform1f(sh.uniformDuotoneOpacity, duotone.opacity)
        glUniform1i(sh.uniformDuotoneBlendMode, duotone.blendMode.value)

        glUniform1f(sh.uniformDimAmount, dimAmount)

        // Grain: enabled flag gates the amount
        glUniform1f(sh.uniformGrainAmount, if (grain.enabled) grain.amount else 0f)
        glUniform2f(sh.uniformGrainCount, grainCounts.first, grainCounts.second)

        // Touch points: active count + position/intensity arrays
        glUniform1i(sh.uniformTouchPointCount, touchIntensities.size)
        // The count comes from touchIntensities, so touchPoints must hold 3 floats for each
        // intensity.
        glUniform3fv(sh.uniformTouchPoints, touchIntensities.size, touchPoints, 0)
        glUniform1fv(sh.uniformTouchIntensities, touchIntensities.size, touchIntensities, 0)

        glUniform1f(sh.uniformAspectRatio, aspectRatio)
        glUniform1f(sh.uniformTime, timeSeconds)

        // Blend factor between the two sampled blur textures (0 = first, 1 = second)
        glUniform1f(sh.uniformBlurMix, blurMix)
        glUniform1f(sh.uniformAlpha, alpha)
    }

    /** Frees all GPU texture resources owned by this renderer. */
    fun release() {
        textures.release()
    }
}
