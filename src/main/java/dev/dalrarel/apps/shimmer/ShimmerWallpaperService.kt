/*
 * Runs the live wallpaper. Each engine shows library images that change on a timer, on unlock or
 * on a tap, and draws them with blur, duotone, dim, grain and touch fringes. The main thread
 * handles engine callbacks, preference changes, screen broadcasts and touches, and it launches
 * image loads in the engine's coroutine scope. All GL calls run on a HandlerThread created for
 * each surface, and the two threads share state through volatile fields and a synchronized touch
 * queue. A frame is drawn only when requestRender posts one or when drawFrame reposts itself while
 * something moves.
 */
package dev.dalrarel.apps.shimmer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES30.GL_COLOR_BUFFER_BIT
import android.opengl.GLES30.glClear
import android.opengl.GLES30.glClearColor
import android.opengl.GLES30.glViewport
import android.opengl.Matrix
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import androidx.core.content.ContextCompat
import dev.dalrarel.apps.shimmer.gl.ImageShader
import dev.dalrarel.apps.shimmer.gl.ShaderHandles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** The live wallpaper: images from the user's folders, drawn with blur, duotone, dim and grain. */
class ShimmerWallpaperService : WallpaperService() {
    /**
     * Each call builds an independent engine with its own repositories, loader and GL thread.
     */
    override fun onCreateEngine(): Engine = ShimmerWallpaperEngine()

    /**
     * One wallpaper instance. Callbacks and image loading run on the main thread; all GL work
     * runs on the engine's own GL thread.
     */
    inner class ShimmerWallpaperEngine : Engine() {
        private val service = this@ShimmerWallpaperService
        internal val preferences = WallpaperPreferences.create(service)
        internal val folderRepository = ImageFolderRepository(service)
        internal val favoritesRepository = FavoritesRepository(service, folderRepository)
        internal val imageLoader = ImageLoader(service)
        private val mainHandler = Handler(Looper.getMainLooper())
        // The scheduler gets lambdas rather than values, so each check reads the current
        // preference.
        internal val transitionScheduler = TransitionScheduler(
            mainHandler,
            { preferences.isTransitionEnabled },
            { preferences.transitionIntervalMillis },
            ::requestImageChange,
        )
        // SupervisorJob keeps one failed child from cancelling the others. Main.immediate runs a
        // launch started on the main thread without waiting for a new dispatch.
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        // A new load cancels this job before it starts, so only the latest requested image keeps
        // loading.
        private var loadJob: Job? = null
        private var reBlurJob: Job? = null

        /** The image on screen; null while the default image shows. */
        var currentImageUri: Uri? = null

        /** The next image, chosen while the wallpaper was not visible, shown once it is. */
        var pendingImageUri: Uri? = null

        /** The image set handed to the renderer last; its bitmaps are kept to reload after a new surface. */
        @Volatile internal var activeImageSet: ImageSet? = null
            private set

        // Set in onVisibilityChanged and read on the GL thread, where drawFrame skips drawing
        // while it is false.
        @Volatile internal var isShowing = false
            private set

        /** Frames drawn so far, for following the render loop. */
        @Volatile internal var framesDrawn = 0
            private set

        // GL thread state.
        internal val renderer = ImageRenderer()
        private var glThread: HandlerThread? = null
        // Null whenever no surface exists. requestRender and updateActiveImageSet check it before
        // posting work.
        @Volatile private var glHandler: Handler? = null
        // Non-null only after initGl succeeds, so drawFrame and the image swap treat it as the
        // sign that GL is ready.
        private var handles: ShaderHandles? = null
        private var eglDisplay: EGLDisplay? = null
        private var eglContext: EGLContext? = null
        private var eglSurface: EGLSurface? = null
        // Kept at 1 or more because they divide the touch coordinates and the aspect ratio.
        @Volatile private var surfaceWidth = 1
        @Volatile private var surfaceHeight = 1
        private val startTime = SystemClock.uptimeMillis()
        private val mvpMatrix = FloatArray(16)
        // A single shared Runnable, so removeCallbacks can drop a frame that is already queued.
        private val frame = Runnable { drawFrame() }

        // Effect values, written on the main thread and read by the GL thread.
        @Volatile private var dimAmount = preferences.dimAmount
        @Volatile private var grain = preferences.grainSettings
        @Volatile private var duotone = preferences.duotoneSettings
        @Volatile private var chromaticAberration = preferences.chromaticAberrationSettings

        // Blur animation between blurFrom and blurTo, 0 being the sharp image.
        @Volatile private var blurFrom = 0f
        @Volatile private var blurTo = 0f
        @Volatile private var blurStart = 0L
        @Volatile private var blurDuration = 0L

        /** Touches as (x, y, time) with x and y in 0–1 of the surface. */
        private val touches = ArrayDeque<Triple<Float, Float, Long>>()

        private val tapDetector = TapDetector(::onTap)
        private val blurTimeout = Runnable { animateBlur(1f, preferences.effectTransitionDurationMillis) }
        // Kept in a field so the same instance can be unregistered in onDestroy.
        private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            onPreferenceChanged(key)
        }
        private val screenReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    Intent.ACTION_SCREEN_OFF -> onScreenOff()
                    Intent.ACTION_USER_PRESENT -> onUnlock()
                }
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            setTouchEventsEnabled(true)
            preferences.registerListener(preferenceListener)
            val filter = IntentFilter(Intent.ACTION_SCREEN_OFF).apply { addAction(Intent.ACTION_USER_PRESENT) }
            // With RECEIVER_NOT_EXPORTED, these system broadcasts still arrive, but other apps'
            // broadcasts do not.
            ContextCompat.registerReceiver(service, screenReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            // Collects library changes until onDestroy cancels the scope. Each change goes to
            // CurrentImageInvalidationCollector with the engine's current URI and the repository.
            scope.launch {
                folderRepository.libraryChanges.collect(
                    CurrentImageInvalidationCollector(
                        CurrentUriProvider(this@ShimmerWallpaperEngine),
                        folderRepository,
                        InvalidateImageAction(this@ShimmerWallpaperEngine),
                    ),
                )
            }
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            // A new GL thread is made for each surface. onSurfaceDestroyed quits it, so a later
            // surface starts fresh.
            val thread = HandlerThread("ShimmerGL").also { it.start() }
            glThread = thread
            val handler = Handler(thread.looper)
            glHandler = handler
            handler.post {
                // initGl runs on the GL thread. Only when it succeeds does the main thread go on
                // to rendererReadyBody.
                if (initGl(holder)) mainHandler.post { scope.launch { rendererReadyBody() } }
            }
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            surfaceWidth = width.coerceAtLeast(1)
            surfaceHeight = height.coerceAtLeast(1)
            // Later loads decode for this size. The image already shown is only redrawn, not
            // reloaded.
            imageLoader.targetWidth = surfaceWidth
            imageLoader.targetHeight = surfaceHeight
            requestRender()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            isShowing = visible
            if (visible) {
                pendingImageUri?.let {
                    pendingImageUri = null
                    loadImage(it)
                }
                scheduleBlurTimeout()
                requestRender()
            } else {
                // No timeout blur starts while the wallpaper is hidden. The frame loop also stops,
                // because drawFrame returns without reposting while isShowing is false.
                mainHandler.removeCallbacks(blurTimeout)
            }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            val handler = glHandler ?: return
            // Clearing the handler first stops requestRender from posting new frames. releaseGl is
            // posted before quitSafely, so it still runs on the GL thread before the looper ends.
            glHandler = null
            handler.post { releaseGl() }
            glThread?.quitSafely()
            glThread = null
        }

        override fun onDestroy() {
            super.onDestroy()
            // Cancelling the scope stops the library collector and any running load or re-blur.
            scope.cancel()
            transitionScheduler.stop()
            mainHandler.removeCallbacks(blurTimeout)
            preferences.unregisterListener(preferenceListener)
            service.unregisterReceiver(screenReceiver)
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            // The tap detector sees every event before the blur and touch handling run.
            tapDetector.onTouchEvent(event)
            val masked = event.actionMasked
            if (masked == MotionEvent.ACTION_DOWN && preferences.isBlurTimeoutEnabled) {
                // A touch wakes the wallpaper from the timeout blur and starts the timeout again.
                if (blurTo > 0f) animateBlur(0f, preferences.effectTransitionDurationMillis)
                scheduleBlurTimeout()
            }
            // Move events add points too, so a drag leaves a trail of fringes.
            if (chromaticAberration.enabled &&
                (masked == MotionEvent.ACTION_DOWN || masked == MotionEvent.ACTION_POINTER_DOWN || masked == MotionEvent.ACTION_MOVE)
            ) {
                synchronized(touches) {
                    for (i in 0 until event.pointerCount) {
                        // Each coordinate becomes a 0–1 fraction of the surface and is stamped
                        // with the current uptime for its fade.
                        touches.addLast(Triple(event.getX(i) / surfaceWidth, event.getY(i) / surfaceHeight, SystemClock.uptimeMillis()))
                    }
                    // Only the newest MAX_TOUCH_POINTS are kept; the oldest are dropped first.
                    while (touches.size > ImageShader.MAX_TOUCH_POINTS) touches.removeFirst()
                }
                requestRender()
            }
        }

        fun loadImage(uri: Uri) {
            loadJob?.cancel()
            loadJob = scope.launch { loadImageBody(this, uri) }
        }

        fun loadDefaultImage() {
            loadJob?.cancel()
            loadJob = scope.launch { loadDefaultImageBody(this) }
        }

        /** Moves to the next image now while visible; otherwise only picks it as the pending image. */
        fun requestImageChange() {
            // The launch lets the suspend bodies run from this plain callback, which the
            // transition scheduler calls.
            scope.launch { if (isShowing) requestAndLoadImageBody() else requestImageChangeBody() }
        }

        /** Makes [imageSet] the image on screen; the GL thread uploads it and recycles the set it replaces. */
        fun updateActiveImageSet(imageSet: ImageSet, uri: Uri?) {
            currentImageUri = uri
            val previous = activeImageSet
            activeImageSet = imageSet
            val swap = Runnable {
                // Without shader handles nothing is uploaded yet. The set stays in activeImageSet,
                // and initGl loads it once GL is ready.
                if (handles != null) renderer.load(imageSet)
                // The replaced set's bitmaps are recycled on the same thread, after the new
                // upload. Passing the current set again keeps its bitmaps.
                if (previous != null && previous !== imageSet) {
                    previous.original.recycle()
                    previous.blurred.forEach { it.recycle() }
                }
                requestRender()
            }
            // With no GL thread, the swap runs at once on the caller's thread, and its
            // requestRender does nothing.
            glHandler?.post(swap) ?: swap.run()
        }

        /** The blur on screen now, 0 (sharp) to 1 (fully blurred). */
        internal fun blurProgress(now: Long = SystemClock.uptimeMillis()): Float {
            // For example, going from 0 to 1 over 400 ms, 100 ms in gives t = 0.25 and a blur of
            // 0.25. Past the end, t stays at 1.
            if (blurDuration <= 0L) return blurTo
            val t = ((now - blurStart).toFloat() / blurDuration).coerceIn(0f, 1f)
            return blurFrom + (blurTo - blurFrom) * t
        }

        /**
         * The touch points (x, y, radius) and their intensities now: each starts at the chromatic
         * aberration intensity and fades to nothing over its fade duration.
         */
        internal fun touchUniforms(now: Long = SystemClock.uptimeMillis()): Pair<FloatArray, FloatArray> {
            val settings = chromaticAberration
            val points = ArrayList<Float>()
            val intensities = ArrayList<Float>()
            synchronized(touches) {
                // Expired touches are removed even while the effect is off. A fade of 0 removes
                // every touch here, so the division below never sees zero.
                touches.removeAll { now - it.third >= settings.fadeDurationMillis }
                if (settings.enabled) {
                    touches.forEach { (x, y, time) ->
                        points += listOf(x, y, TOUCH_RADIUS)
                        // With intensity 0.8 and a 1000 ms fade, 250 ms after the touch this gives
                        // 0.8 × 0.75 = 0.6.
                        intensities += settings.intensity * (1f - (now - time).toFloat() / settings.fadeDurationMillis)
                    }
                }
            }
            return points.toFloatArray() to intensities.toFloatArray()
        }

        private fun animateBlur(target: Float, durationMillis: Long) {
            val now = SystemClock.uptimeMillis()
            // Starting from the blur on screen now lets an interrupted animation turn around
            // without a jump.
            blurFrom = blurProgress(now)
            blurTo = target
            blurStart = now
            blurDuration = durationMillis
            requestRender()
        }

        private fun scheduleBlurTimeout() {
            // Removing first keeps at most one timeout pending. A new one is posted only while the
            // wallpaper is visible and the timeout is enabled.
            mainHandler.removeCallbacks(blurTimeout)
            if (isShowing && preferences.isBlurTimeoutEnabled) {
                mainHandler.postDelayed(blurTimeout, preferences.blurTimeoutMillis)
            }
        }

        private fun onScreenOff() {
            // The screen is off, so the blur is there at once when it comes back on.
            if (preferences.isBlurOnScreenLockEnabled) animateBlur(1f, 0L)
        }

        private fun onUnlock() {
            if (preferences.isBlurOnScreenLockEnabled) animateBlur(0f, preferences.effectTransitionDurationMillis)
            if (preferences.isChangeImageOnUnlockEnabled) {
                // An image picked while the screen was off is shown instead of asking for a new
                // one.
                val pending = pendingImageUri
                if (pending != null) {
                    pendingImageUri = null
                    loadImage(pending)
                } else {
                    scope.launch { requestAndLoadImageBody() }
                }
            }
            scheduleBlurTimeout()
        }

        private fun onTap(event: TapEvent) {
            when (preferences.getGestureAction(event)) {
                GestureAction.NONE -> Unit
                GestureAction.NEXT_IMAGE -> scope.launch { requestAndLoadImageBody() }
                GestureAction.ADD_TO_FAVORITES ->
                    if (currentImageUri != null) scope.launch { addCurrentImageToFavoritesBody(service) }
            }
        }

        private fun onPreferenceChanged(key: String?) {
            when (key) {
                WallpaperPreferences.KEY_BLUR_AMOUNT -> {
                    // The blur amount is fixed into the CPU blur levels, so the current image's
                    // set has to be rebuilt, not just redrawn.
                    reBlurJob?.cancel()
                    reBlurJob = scope.launch { reBlurCurrentImageBody(currentImageUri) }
                }
                WallpaperPreferences.KEY_DIM_AMOUNT,
                WallpaperPreferences.KEY_GRAIN,
                WallpaperPreferences.KEY_DUOTONE,
                WallpaperPreferences.KEY_CHROMATIC,
                -> {
                    // Any of these keys refreshes all four effect values and draws one frame.
                    dimAmount = preferences.dimAmount
                    grain = preferences.grainSettings
                    duotone = preferences.duotoneSettings
                    chromaticAberration = preferences.chromaticAberrationSettings
                    requestRender()
                }
                WallpaperPreferences.KEY_TRANSITION_ENABLED,
                WallpaperPreferences.KEY_TRANSITION_INTERVAL,
                -> transitionScheduler.resetTimer()
                WallpaperPreferences.KEY_BLUR_TIMEOUT_ENABLED,
                WallpaperPreferences.KEY_BLUR_TIMEOUT_MILLIS,
                -> scheduleBlurTimeout()
            }
        }

        private fun requestRender() {
            // Removing a queued frame before posting merges many requests into one draw and
            // replaces a delayed repost with an immediate one. Without a GL thread nothing
            // happens.
            glHandler?.let {
                it.removeCallbacks(frame)
                it.post(frame)
            }
        }

        /** Sets up EGL with a GLES 3 context on the surface and compiles the image shader (GL thread). */
        private fun initGl(holder: SurfaceHolder): Boolean = runCatching {
            // Runs on the GL thread. Any failed step throws into runCatching, is logged, and makes
            // the result false.
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            val version = IntArray(2)
            check(EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) { "eglInitialize failed" }
            val configs = arrayOfNulls<EGLConfig>(1)
            val count = IntArray(1)
            // Asks for one GLES 3 config with 8 bits for each of red, green, blue and alpha.
            val attributes = intArrayOf(
                EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_NONE,
            )
            check(EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0)) { "No EGL config" }
            eglContext = EGL14.eglCreateContext(
                eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE), 0,
            )
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], holder.surface, intArrayOf(EGL14.EGL_NONE), 0)
            check(EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) { "eglMakeCurrent failed" }
            glClearColor(0f, 0f, 0f, 1f)
            handles = ShaderHandles.create()
            // A set kept from the previous surface is uploaded again into the new context.
            activeImageSet?.let(renderer::load)
            true
        }.getOrElse {
            Log.e("ShimmerWallpaperService", "GL setup failed", it)
            false
        }

        private fun releaseGl() {
            // GL objects are freed while the context is still current, before it is unbound and
            // destroyed.
            renderer.release()
            handles?.release()
            handles = null
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroySurface(eglDisplay, eglSurface)
            EGL14.eglDestroyContext(eglDisplay, eglContext)
            eglSurface = null
            eglContext = null
        }

        /** Draws one frame (GL thread) and schedules the next while anything on screen moves. */
        private fun drawFrame() {
            val shader = handles ?: return
            if (!isShowing) return
            val now = SystemClock.uptimeMillis()
            val blur = blurProgress(now)
            val settings = duotone
            // With duotone off the opacity is 0, and always-on gives 1. Otherwise it follows the
            // blur, so the colours fade in as the wallpaper blurs.
            val opacity = when {
                !settings.enabled -> 0f
                settings.alwaysOn -> 1f
                else -> blur
            }
            val (points, intensities) = touchUniforms(now)
            val grainSettings = grain
            // Scale 1 gives 2-pixel cells, so a 1080x1920 surface gets 540x960 grain cells. Scales
            // below 0.1 are raised to 0.1.
            val grainCells = GRAIN_CELL_PIXELS * grainSettings.scale.coerceAtLeast(0.1f)
            glViewport(0, 0, surfaceWidth, surfaceHeight)
            glClear(GL_COLOR_BUFFER_BIT)
            renderer.draw(
                handles = shader,
                mvpMatrix = coverMatrix(),
                blurPercent = blur,
                alpha = 1f,
                duotone = Duotone(settings.lightColor, settings.darkColor, opacity, settings.blendMode),
                dimAmount = dimAmount,
                grain = grainSettings,
                grainCounts = (surfaceWidth / grainCells) to (surfaceHeight / grainCells),
                touchPoints = points,
                touchIntensities = intensities,
                aspectRatio = surfaceWidth.toFloat() / surfaceHeight,
                timeSeconds = (now - startTime) / 1000f,
            )
            EGL14.eglSwapBuffers(eglDisplay, eglSurface)
            framesDrawn++
            val blurMoving = blurDuration > 0L && now - blurStart < blurDuration
            // The loop continues at about 60 frames a second while the blur animates, a touch
            // still fades or grain is on. Otherwise the next frame waits for requestRender.
            if (blurMoving || intensities.isNotEmpty() || grainSettings.enabled) {
                glHandler?.postDelayed(frame, FRAME_MILLIS)
            }
        }

        /** Scales the quad so the image covers the surface, cropping the overflow evenly. */
        private fun coverMatrix(): FloatArray {
            val imageAspect = renderer.aspectRatio
            val surfaceAspect = surfaceWidth.toFloat() / surfaceHeight
            Matrix.setIdentityM(mvpMatrix, 0)
            // An aspect ratio of 0 leaves the identity matrix.
            if (imageAspect > 0f) {
                // The image is stretched past the viewport on one axis, and the excess is cropped.
                // For an image aspect of 0.5 on a 0.5625 surface, y scales by 1.125, and the extra
                // 0.125 is split between top and bottom.
                if (imageAspect > surfaceAspect) {
                    Matrix.scaleM(mvpMatrix, 0, imageAspect / surfaceAspect, 1f, 1f)
                } else {
                    Matrix.scaleM(mvpMatrix, 0, 1f, surfaceAspect / imageAspect, 1f)
                }
            }
            return mvpMatrix
        }
    }

    private companion object {
        const val FRAME_MILLIS = 16L
        /**
         * Every touch point gets this same radius, sent alongside its x and y.
         */
        const val TOUCH_RADIUS = 0.25f
        /**
         * Size of a grain cell in surface pixels at grain scale 1.
         */
        const val GRAIN_CELL_PIXELS = 2f
    }
}
