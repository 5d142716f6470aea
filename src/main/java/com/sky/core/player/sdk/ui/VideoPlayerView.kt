/*
 * Hosts the video surfaces inside an aspect-ratio content frame. getPlayerView resets the frame
 * with fresh view stubs. createHelioVideoViewProvider then hands out a provider that inflates the
 * main and ad surfaces from those stubs on first request. The resize mode and aspect ratio are
 * applied through posted runnables so they run after layout. A parent-scale step can enlarge the
 * surfaces to undo an ancestor's scale, but its gate always returns false.
 */
package com.sky.core.player.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.annotation.UiThread
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.media3.ui.AspectRatioFrameLayout
import com.comcast.helio.api.HelioVideoViewProvider
import com.sky.core.player.sdk.R
import com.sky.core.player.sdk.debug.DebugVideoView
import com.sky.core.player.sdk.util.checkMainThreadOrRaiseException
import kotlin.math.max

class VideoPlayerView(context: Context) : FrameLayout(context) {

    private val contentFrame by lazy { findViewById<AspectRatioFrameLayout>(R.id.content_frame) }

    private var mainContentPlayerView: View? = null
    private var adContentPlayerView: View? = null

    /**
     * The last parent scale that was applied; null forces the next pass to recompute.
     */
    private var lastParentScale: Pair<Float, Float>? = null

    init {
        init(context, null)
    }

    /**
     * Each player view is scaled by the inverse of the ancestor scale, with the pivot at the
     * top-left. Its layout size is set to the frame size times that scale. Example: a parent scale
     * of 0.5 gives a view scale of 2 and a width of half the frame. A parent scale of 2 gives
     * max(1, 0.5) = 1 and twice the frame width. A zero scale collapses the view.
     */
    private fun applyParentScaleIfNeeded() {
        if (!shouldApplyParentScaleIfNeeded()) return

        val newScale = computeParentScale()
        if (newScale == lastParentScale) return

        lastParentScale = newScale
        postOnAnimation {
            playerViews().forEach { view ->
                view.pivotX = 0f
                view.pivotY = 0f
                view.scaleX = if (newScale.first == 0f) {
                    0f
                } else {
                    max(1f, 1 / newScale.first)
                }
                view.scaleY = if (newScale.second == 0f) {
                    0f
                } else {
                    max(1f, 1 / newScale.second)
                }
                view.updateLayoutParams {
                    // -1 is MATCH_PARENT, used when that axis is not scaled.
                    width = if (newScale.first == 1f) -1 else (contentFrame.width * newScale.first).toInt()
                    height = if (newScale.second == 1f) -1 else (contentFrame.height * newScale.second).toInt()
                }
            }
        }
    }

    // Parent scale compensation is currently disabled.
    private fun shouldApplyParentScaleIfNeeded(): Boolean = false

    /**
     * The resize mode is posted, and the scale pass is posted again on the animation frame.
     * Clearing lastParentScale makes sure the new layout is rescaled even when the scale has not
     * changed.
     */
    private fun applyVideoSizeMode(videoSizeMode: Int) {
        post {
            contentFrame.resizeMode = VideoModeUtil.INSTANCE.getResizeModeByVideoMode(videoSizeMode)
            postOnAnimation {
                lastParentScale = null
                applyParentScaleIfNeeded()
            }
        }
    }

    /**
     * Walks up to the nearest ViewGroup ancestor whose scale is not 1. If it reaches the root or a
     * parent that is not a ViewGroup, it returns (1, 1).
     */
    private fun computeParentScale(): Pair<Float, Float> {
        var parent = parent
        while (parent != null &&
            parent is ViewGroup &&
            !(parent.scaleX != 1f || parent.scaleY != 1f)
        ) parent = parent.parent
        return if (parent == null || parent !is ViewGroup) {
            Pair(1f, 1f)
        } else {
            Pair(parent.scaleX, parent.scaleY)
        }
    }

    /**
     * Without attributes the mode stays FIT_WIDTH. The layout is attached to this view before the
     * first size mode is applied.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        var videoMode = VideoSizeMode.FIT_WIDTH.ordinal
        if (attrs != null) {
            val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.VideoPlayer, 0, 0)
            videoMode = typedArray.getInteger(R.styleable.VideoPlayer_videoSizeMode, videoMode)
            typedArray.recycle()
        }
        LayoutInflater.from(context).inflate(R.layout.video_player_layout, this, true)
        applyVideoSizeMode(videoMode)
    }

    /**
     * Only the surfaces inflated so far are listed, main first.
     */
    private fun playerViews(): List<View> {
        return ArrayList<View>().apply {
            mainContentPlayerView?.let(::add)
            adContentPlayerView?.let(::add)
        }
    }

    private fun videoSurfaceResourceId(isProtectedContent: Boolean, requestPlayerAnimation: Boolean): Int {
        return when {
            // TextureView cannot be used for DRM protected content, so always use SurfaceView for that case.
            !isProtectedContent && requestPlayerAnimation -> R.layout.video_texture_view
            else -> R.layout.video_surface_view
        }
    }

    /**
     * Calling getPlayerView first clears the frame, drops the old surfaces and adds fresh stubs.
     * Each provider therefore inflates new views, and repeated provide calls return the same view.
     */
    internal fun createHelioVideoViewProvider(isProtectedContent: Boolean, requestPlayerAnimation: Boolean, useDoubleSurface: Boolean): HelioVideoViewProvider {
        checkMainThreadOrRaiseException()

        getPlayerView(isProtectedContent, requestPlayerAnimation)

        return object : HelioVideoViewProvider {
            override fun provideMainContentView(): View {
                val mainContentStub = findViewById<ViewStub>(R.id.mainContentPlayerStub)
                if (mainContentPlayerView == null) {
                    mainContentStub.layoutResource = videoSurfaceResourceId(isProtectedContent, requestPlayerAnimation)
                    mainContentPlayerView = mainContentStub.inflate()
                }
                return mainContentPlayerView!!
            }

            // Without double surface no ad view is inflated, so this returns null unless an ad
            // view already exists.
            override fun provideAdContentView(): View? {
                if (useDoubleSurface) {
                    val adContentStub = findViewById<ViewStub>(R.id.adContentPlayerStub)
                    if (adContentPlayerView == null) {
                        adContentStub.layoutResource = videoSurfaceResourceId(isProtectedContent, requestPlayerAnimation)
                        adContentPlayerView = adContentStub.inflate()
                    }
                }
                return adContentPlayerView
            }

            override fun provideSubtitleViewContainer(): FrameLayout {
                return findViewById(R.id.subtitleView)
            }
        }
    }

    @UiThread
    fun getDebugViewView(): DebugVideoView {
        checkMainThreadOrRaiseException()
        // A stub is replaced by its inflated view, so later calls find the debug view by id.
        var debugVideoView = findViewById<DebugVideoView?>(R.id.debug_video_view)
        if (debugVideoView == null) {
            val stub = findViewById<ViewStub?>(R.id.debug_video_view_stub)
            debugVideoView = stub?.inflate() as DebugVideoView?
        }
        return debugVideoView!!
    }

    fun getVideoContainer(): ViewGroup {
        return contentFrame
    }

    fun getPlayerView(isProtectedContent: Boolean, requestPlayerAnimation: Boolean): View {
        checkMainThreadOrRaiseException()

        // The frame is made visible here only for the texture-view case. Otherwise it becomes
        // visible when an aspect ratio is set.
        if (!isProtectedContent && requestPlayerAnimation) {
            contentFrame.isVisible = true
        }

        val container = contentFrame.apply {
            removeAllViews()
            mainContentPlayerView = null
            adContentPlayerView = null
            // Inflated without attaching and then added, so the stubs sit inside one child of the
            // content frame.
            val innerLayout = LayoutInflater.from(context).inflate(R.layout.video_player_stubs, this, false)
            addView(innerLayout)
        }

        return container
    }

    internal fun setContentFrameAspectRatio(aspectRatio: Float) {
        // Posted, so it may run after callers on other threads return.
        post {
            contentFrame.setAspectRatio(aspectRatio)
            contentFrame.isVisible = true
        }
    }

    @UiThread
    fun setVideoSizeMode(videoSizeMode: VideoSizeMode) {
        checkMainThreadOrRaiseException()
        applyVideoSizeMode(videoSizeMode.ordinal)
    }

}
