/*
 * A floating video player view that moves between three placements: a small picture-in-picture box
 * near an anchor view's corner, a modal spot over a list item, and full screen. loadVideo builds
 * an ad-aware playback target manager for each video and starts playback. Every placement change
 * goes through movePip, which cancels any running animation, animates position and scale together,
 * and stores the target in state. Most placement methods then post a StateChangeEvent on the event
 * bus. Lifecycle callbacks reach the superclass and ad view only while isRunning is true, and
 * close clears that flag and detaches the view.
 */
package com.cylara.views

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import com.cylara.R
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.VideoInitiate
import com.cylara.injection.AppModule
import com.cylara.model.structures.Config
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.utils.ApptentiveEvent
import com.cylara.utils.ApptentiveHelper
import com.cylara.utils.removeFromParent
import com.cylara.video.captions.captionsHelperFor

import de.greenrobot.event.EventBus

class PipPlayerView(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : VideoPlayerView(context, attrs, defStyleAttr) {

    /**
     * Holds the target position and scale last passed to movePip, not the live animated values,
     * plus the mode recorded with them.
     */
    class PipState(val x: Float, val y: Float, val scaleX: Float, val scaleY: Float, var mode: Mode)

    enum class Mode {
        PIP, MODAL, FULLSCREEN, NONE
    }

    class StateChangeEvent(val state: PipState, val isRunning: Boolean)

    private val eventBus: EventBus
    private val eventTracker: AnalyticsEventTracker
    private var animSet: AnimatorSet
    private val swipeDismissListener: SwipeDismissTouchListener
    /**
     * Goes up by one on each loadVideo and is copied into the video's continuousStreams, so three
     * loads without a close give 1, 2 and 3. close resets it to 0.
     */
    private var streamsCount: Int = 0

    private val baseOffset: Float
    private val targetPipWidth: Float
    private val sixteenNineRatio: Float
    private val FULL_SCALE = 1.0f

    private val adView: FreewheelAdView
    private val clickOverlay: View
    /**
     * Set by enterModalMode and read by onMeasure to cap the player's width at the list item's
     * width.
     */
    private var listAnchor: View? = null

    private var isRunning = false

    var playerContainer: View? = null
    var pipAnchor: View? = null

    var state: PipState

    init {
        FrameLayout.inflate(context, R.layout.pip_player, this)

        videoContainer = findViewById<FrameLayout>(R.id.video_container)
        videoController = findViewById<PipMediaController>(R.id.video_controller).apply {
            // The lambda reads captionsHelper when clicked, so it uses the helper that
            // onVideoViewPrepared assigned for the current video.
            setCCToggleClick(View.OnClickListener { captionsHelper.toggleCaptions() })
        }
        adView = findViewById<MobileFreewheelAdView>(R.id.ad)
        clickOverlay = findViewById(R.id.click_overlay)

        eventBus = AppModule.eventBus
        eventTracker = AppModule.eventTracker
        animSet = createAnimSet()

        swipeDismissListener = SwipeDismissTouchListener(this, null,
                object : SwipeDismissTouchListener.DismissCallbacks {
                    override fun onDismiss(view: View, token: Any?) {
                        close()
                    }
                })
        state = PipState(0f, 0f, 1f, 1f, Mode.NONE)

        baseOffset = resources.getDimension(R.dimen.pip_offset)
        targetPipWidth = resources.getDimension(R.dimen.pip_width)
        // Height-to-width factor for 16:9, so a width of 1600 gives a height of 900.
        sixteenNineRatio = 9f / 16f
    }

    fun isRunning(): Boolean {
        return isRunning
    }

    fun setRunning(running: Boolean) {
        isRunning = running
    }

    fun loadVideo(video: NBCVideoInfo, videoInitiate: VideoInitiate) {
        // Ends playback tracking for the previous video before its info and manager are replaced.
        if (this.videoInfo != null) {
            playbackTargetManager.onVideoEnd()
        }

        this.videoInfo = video
        isRunning = true
        streamsCount++
        video.continuousStreams = streamsCount

        // A missing preroll config falls back to a default VideoPreroll. The site fallback id
        // depends on whether the video is live.
        val config = Config.shared.videoPreroll ?: Config.VideoPreroll()
        val adConfigData = FreewheelAdManager.ConfigData(config.serverUrl, config.networkId, config.playerProfile,
                config.networkId, if (video.isLive) config.siteFallbackIdLive else
            config.siteFallbackIdOnDemand,
                config.networkId, config.assetFallbackId, AppModule.getAdIdHelper().playAdvertisingId)
        // A new manager is created for each video, and the controller listener is rebound to it so
        // controls act on the current one.
        playbackTargetManager = PipPlaybackTargetManager(videoController, adView, adConfigData,
                video, this)
        videoController.setListener(
                StandardVideoControllerListener(playbackTargetManager))
        createVideoView()
        playbackTargetManager.play(videoInitiate)
        (videoController as PipMediaController).setShareContents(video.title, video.url,
                video.adobeMap)

        val captionText = findViewById<AppCompatTextView>(R.id.caption_text)
        // Clears caption text left over from the previous video.
        captionText.setText("")
        eventBus.post(StateChangeEvent(state, isRunning))
    }

    fun enterFullScreenMode(yOffset: Float) {
        // Jumps to x 0 at the given y. Scale and the other values keep their defaults from state.
        movePip(0f, yOffset, mode = Mode.FULLSCREEN, animate = false)
        eventBus.post(StateChangeEvent(state, isRunning))
    }

    fun enterPipMode(clickListener: View.OnClickListener, animate: Boolean = true, reenter: Boolean = false) {
        val scale = pipScale
        // && binds tighter than ||, so reenter always repositions. Otherwise the move happens only
        // when the mode is not already PIP and pipAnchor is set.
        if (reenter || state.mode != Mode.PIP && pipAnchor != null) {
            videoController.hide()
            // A top-left pivot keeps x and y at the scaled view's top-left corner. Example: anchor
            // width 1080, view width 1080, pip width 360, offset 24 give a scale of 1/3 and newX =
            // 1080 - 384 = 696, so the right edge sits 24 in from the anchor's edge.
            pivotX = 0f
            pivotY = 0f
            val pipTopMargin = (playerContainer?.layoutParams as
                    ViewGroup.MarginLayoutParams).topMargin.toFloat()
            val newX = (pipAnchor?.width ?: 0) - (getScaledWidth() + baseOffset)
            // The scaled bottom edge sits baseOffset above the anchor's top, shifted up by the
            // container's top margin.
            val newY: Float = (pipAnchor?.y ?: 0f) -
                    ((getScaledHeight() + baseOffset) + pipTopMargin)
            movePip(newX, newY, scale, scale, Mode.PIP, anchorView = null, animate = animate)

            // Tapping the overlay runs the caller's listener, and a swipe dismiss calls close.
            // Both are attached only on entering PIP.
            clickOverlay.setOnClickListener(clickListener)
            clickOverlay.setOnTouchListener(swipeDismissListener)
            eventBus.post(PipPlayerView.StateChangeEvent(state, isRunning))
        }
    }

    fun enterModalMode(listAnchor: View, animate: Boolean = true, reenter: Boolean = false) {
        this.listAnchor = listAnchor
        if (reenter || state.mode != Mode.MODAL) {
            // Asks for a new layout so onMeasure applies the width cap from the new listAnchor.
            requestLayout()
            // Adds the parent's offset to the anchor's own x and y.
            val newX: Float = listAnchor.x + ((listAnchor.parent as? View)?.x ?: 0f)
            val newY: Float = listAnchor.y + ((listAnchor.parent as? View)?.y ?: 0f)
            val newScaleX = FULL_SCALE
            val newScaleY = FULL_SCALE
            movePip(newX, newY, newScaleX, newScaleY, Mode.MODAL, listAnchor, animate)
            eventBus.post(PipPlayerView.StateChangeEvent(state, isRunning))
        }
        // Runs even when the mode is unchanged, so the overlay never handles touches in modal
        // mode.
        clickOverlay.setOnTouchListener(null)
        clickOverlay.setOnClickListener(null)
        clickOverlay.isClickable = false
    }

    fun close() {
        // The guard makes a second close do nothing. This includes a swipe dismiss arriving after
        // close.
        if (isRunning) {
            streamsCount = 0
            isRunning = false
            videoView.release()
            adView.dispose()
            removeFromParent()
            eventBus.post(PipPlayerView.StateChangeEvent(state, isRunning))
            playbackTargetManager.onVideoEnd()
            ApptentiveHelper.engage(context, ApptentiveEvent.VIDEO_CLOSE)
        }
    }

    fun isAnimating(): Boolean {
        return animSet.isRunning
    }

    /**
     * Every argument defaults to the current state, so callers pass only what changes.
     */
    fun movePip(targetX: Float = state.x, targetY: Float = state.y, targetScaleX: Float =
    state.scaleX,
                targetScaleY: Float = state.scaleY, mode: Mode = state.mode,
                anchorView: View? = null, animate: Boolean = true) {
        // Cancelling stops the old animation where it is. The new animators start from the current
        // x, y and scale.
        animSet.cancel()
        animSet = createAnimSet()
        if (!animate) {
            // A zero duration makes the move an instant jump through the same code path.
            animSet.duration = 0
        }

        val animators = ArrayList<Animator>()

        val xAnimator = ObjectAnimator.ofFloat(this, "x", x, targetX)
        animators.add(xAnimator)

        val yAnimator = ValueAnimator.ofFloat(y, targetY)
        // Each frame adds the gap between the anchor's current y and targetY, so the view follows
        // an anchor that moves during the animation. With no anchor the gap is 0.
        yAnimator.addUpdateListener { animator ->
            val anchorY = anchorView?.y ?: targetY
            val offset = anchorY - targetY
            y = animator.animatedValue as Float + offset
        }
        animators.add(yAnimator)

        val scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", scaleX, targetScaleX)
        animators.add(scaleXAnimator)
        val scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", scaleY, targetScaleY)
        animators.add(scaleYAnimator)

        animSet.playTogether(animators)
        animSet.start()
        // The state is replaced as soon as the animation starts, so state can differ from the
        // on-screen values until it finishes.
        state = PipState(targetX, targetY, targetScaleX, targetScaleY, mode)
    }

    fun scaleUp() {
        // The flag also turns off the 16:9 sizing in onMeasure. This path records MODAL and posts
        // no event.
        PlaylistControl.isFullScreen = true
        movePip(0f, 0f, FULL_SCALE, FULL_SCALE, Mode.MODAL, animate = false)
    }

    fun scaleDown(playerContainerMargin: Int) {
        PlaylistControl.isFullScreen = false
        // Runs after 500 ms and only if playerContainer is set. Without pipAnchor it does not
        // move, but it still posts the event.
        playerContainer?.postDelayed(object : Runnable {
            override fun run() {
                val scale = pipScale
                pipAnchor?.let { anchor ->
                    movePip(anchor.width - getScaledWidth() - baseOffset,
                            anchor.y - getScaledHeight() - baseOffset - playerContainerMargin,
                            scale, scale, Mode.PIP, animate = false)
                }
                eventBus.post(StateChangeEvent(state, isRunning()))
            }
        }, 500)
    }

    fun setFullScreenClick(click: View.OnClickListener) {
        (videoController as PipMediaController).setFullScreenButtonClick(click)
    }

    fun setPipToggleClick(click: View.OnClickListener) {
        (videoController as PipMediaController).setPipToggleClick(click)
    }

    private fun getScaledWidth(): Float {
        return width * pipScale
    }

    fun getScaledHeight(): Float {
        return height * pipScale
    }

    /**
     * Chosen so the scaled width equals targetPipWidth. Before layout the width is 0, so the scale
     * is 0 and both scaled sizes are 0.
     */
    private val pipScale: Float
        get() = if (width > 0) targetPipWidth / width else 0F

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // force video to 16x9 aspect ratio
        if (!PlaylistControl.isFullScreen) {
            // The width is capped by the list item's width. Without a listAnchor, Int.MAX_VALUE
            // leaves the measured width as it is.
            val width = Math.min(measuredWidth, listAnchor?.width ?: Int.MAX_VALUE)
            // The 16:9 height is forced only when the parent has not fixed the height exactly.
            if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
                setMeasuredDimension(width, (width * sixteenNineRatio).toInt())
            }

            val children = (0 until childCount).map { getChildAt(it) }

            // Children are measured again at most the capped width and final height, so they fit
            // inside the 16:9 box.
            for (child in children) {
                child.measure(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.AT_MOST)
                )
            }
        }
    }

    override fun onVideoViewPrepared(mp: MediaPlayer) {
        super.onVideoViewPrepared(mp)
        val srtUrl = videoInfo?.srtUrl
        val captionText = findViewById<AppCompatTextView>(R.id.caption_text)
        // A new captions helper is built for each prepared player from the current video's srt URL
        // and caption view.
        captionsHelper = captionsHelperFor(srtUrl, mp, videoView, captionText)
        captionsHelper.prepareCaptions()
    }

    fun onVideoComplete() {
        videoInfo?.apply {
            // The clip end is tracked with the playback position before the manager's onVideoEnd
            // runs.
            eventTracker.trackActionClipEnd(this, playbackTargetManager.currentVideoScreen,
                    videoView.currentPosition)
        }

        playbackTargetManager.onVideoEnd()

        val adManager = adView.adManager
        // The ad manager may be null, in which case the completion is not reported.
        adManager?.mainVideoIsComplete()

        ApptentiveHelper.engage(context, ApptentiveEvent.VIDEO_COMPLETE)
    }

    override fun onStop() {
        if (isRunning) {
            super.onStop()
            adView.onStop()
        }
    }

    /**
     * Resuming restarts playback as an auto start. In PIP the controls are hidden again.
     */
    override fun onStart() {
        if (isRunning) {
            super.onStart()
            playbackTargetManager.play(VideoInitiate.AUTO)
            if (state.mode == Mode.PIP) {
                videoController.hide(false)
            }
            adView.onStart()
        }
    }

    override fun onPause(inSystemPip: Boolean) {
        if (isRunning) {
            super.onPause(inSystemPip)
            adView.onPause()
        }
    }

    override fun onResume(inSystemPip: Boolean) {
        if (isRunning) {
            super.onResume(inSystemPip)
            adView.onResume()
        }
    }

    /**
     * Only the ad view is destroyed, and only while running. The superclass onDestroy is not
     * called here.
     */
    override fun onDestroy() {
        if (isRunning) {
            adView.onDestroy()
        }
    }

    /**
     * Every move uses the same 300 ms decelerating timing unless movePip sets the duration to
     * zero.
     */
    private fun createAnimSet(): AnimatorSet {
        return AnimatorSet().apply {
            interpolator = DecelerateInterpolator()
            duration = 300
        }
    }
}
