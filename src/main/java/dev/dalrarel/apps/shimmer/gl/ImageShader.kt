/*
 * Holds the shader sources as compile-time strings. The touch-point array size is spliced into the
 * fragment source from MAX_TOUCH_POINTS, so the two always match.
 */
package dev.dalrarel.apps.shimmer.gl

/**
 * GLSL ES 3.0 source of the image shader: mixes two blur layers, bends the colour channels around
 * touch points (chromatic aberration), then applies duotone, dim and grain.
 */
internal object ImageShader {
    /** Size of the touch point arrays; the engine sends at most this many points. */
    const val MAX_TOUCH_POINTS = 10

    /**
     * vScreen flips clip-space y and maps it to 0..1: the corner at clip (-1, 1) becomes (0, 0),
     * the top left, and clip (1, -1) becomes (1, 1).
     */
    const val VERTEX = """#version 300 es
uniform mat4 uMvpMatrix;
in vec2 aPosition;
in vec2 aTexCoords;
out vec2 vTexCoords;
out vec2 vScreen;
void main() {
    vTexCoords = aTexCoords;
    gl_Position = uMvpMatrix * vec4(aPosition, 0.0, 1.0);
    // Screen position with the origin at the top left, as touch points are given.
    vScreen = vec2(gl_Position.x, -gl_Position.y) * 0.5 + 0.5;
}
"""

    /**
     * Touch falloff is 1 at a point and 0 at its radius or beyond, with x scaled by uAspectRatio
     * so the area stays round. At full falloff and intensity 1, the shift is 0.02 in texture
     * units. Adding 1e-5 keeps normalize from receiving a zero vector at the point itself. Blend
     * modes other than 1 mix in the plain duotone. A dim of 0.2 scales colour by 0.8. Grain adds
     * noise in [-0.5, 0.5) times uGrainAmount, and the final clamp keeps the result in range.
     */
    const val FRAGMENT = """#version 300 es
precision mediump float;
in vec2 vTexCoords;
in vec2 vScreen;
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
uniform float uBlurMix;
uniform vec3 uDuotoneLight;
uniform vec3 uDuotoneDark;
uniform float uDuotoneOpacity;
uniform int uDuotoneBlendMode;
uniform float uDimAmount;
uniform float uGrainAmount;
uniform vec2 uGrainCount;
uniform int uTouchPointCount;
uniform vec3 uTouchPoints[$MAX_TOUCH_POINTS];
uniform float uTouchIntensities[$MAX_TOUCH_POINTS];
uniform float uAspectRatio;
uniform float uTime;
uniform float uAlpha;
out vec4 fragColor;

vec3 sampleImage(vec2 uv) {
    return mix(texture(uTexture0, uv).rgb, texture(uTexture1, uv).rgb, uBlurMix);
}

float random(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    // Each touch point (x, y, radius) pushes the red and blue channels apart around it.
    vec2 shift = vec2(0.0);
    for (int i = 0; i < $MAX_TOUCH_POINTS; i++) {
        if (i >= uTouchPointCount) break;
        vec2 d = vScreen - uTouchPoints[i].xy;
        d.x *= uAspectRatio;
        float falloff = 1.0 - smoothstep(0.0, uTouchPoints[i].z, length(d));
        shift += normalize(d + vec2(1e-5)) * falloff * uTouchIntensities[i] * 0.02;
    }
    vec3 color = vec3(
        sampleImage(vTexCoords + shift).r,
        sampleImage(vTexCoords).g,
        sampleImage(vTexCoords - shift).b
    );

    // Duotone: luminance mapped from the dark to the light colour; mode 1 screens it over the image.
    float luminance = dot(color, vec3(0.299, 0.587, 0.114));
    vec3 duotone = mix(uDuotoneDark, uDuotoneLight, luminance);
    if (uDuotoneBlendMode == 1) {
        duotone = 1.0 - (1.0 - color) * (1.0 - duotone);
    }
    color = mix(color, duotone, uDuotoneOpacity);

    color *= 1.0 - uDimAmount;

    // Grain: one noise value per grain cell, changing with time.
    float noise = random(floor(vScreen * uGrainCount) + fract(uTime)) - 0.5;
    color += noise * uGrainAmount;

    fragColor = vec4(clamp(color, 0.0, 1.0), uAlpha);
}
"""
}
