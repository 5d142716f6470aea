/*
 * A FrameLayout base class that moves a view between a small corner picture-in-picture, an overlay
 * aligned to a top anchor, and fullscreen, by animating its x, y and scale. The enter, anchor and
 * scale methods work out a target position from an anchor view and pass it to movePip, which
 * cancels any running animation, starts a fresh one and records the target as the new PipState.
 * The enter methods and scaleDown then post a PipStateChangeEvent on the AppModule event bus.
 * Subclasses supply lifecycle hooks, mode-entry hooks and whether the anchor can move.
 * pipModeBottomAnchor and pipContainer must be set before PIP placement, and closeListener before
 * close.
 */
package com.cylara.views

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.utils.isSystemPip
import com.cylara.utils.removeFromParent

import kotlin.math.min

abstract class PipView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) :
    FrameLayout(context, attrs, defStyleAttr) {

    enum class Mode {
        PIP,
        OVERLAY,
        FULLSCREEN,
        NONE
    }

    class PipState(
        val x: Float,
        val y: Float,
        val scaleX: Float,
        val scaleY: Float,
        var mode: Mode
    )

    class PipCloseEvent

    class PipStateChangeEvent(val state: PipState)


    /**
     * The target geometry, not the live one. movePip replaces it when an animation starts, so it
     * already holds the end values while animating. The mode setter changes this same instance,
     * and events carry this instance too.
     */
    protected var state: PipState =
        PipState(
            0f,
            0f,
            1f,
            1f,
            Mode.NONE
        )
        private set
    abstract val swipeDismissListener: SwipeDismissTouchListener?
    lateinit var pipModeBottomAnchor: View
    private var overlayModeTopAnchor: View? = null

    private val fullScale = 1f
    /**
     * 9/16, the height-to-width ratio of a 16:9 frame, used by onMeasure.
     */
    private val sixteenNineRatio = 0.5625f

    private val baseOffset = resources.getDimension(R.dimen.pip_offset)
    private val targetPipWidth = resources.getDimension(R.dimen.pip_width)

    private var animSet: AnimatorSet = createAnimSet()
    lateinit var pipContainer: View
    lateinit var closeListener: OnPipCloseListener

    var mode
        get() = state.mode
        set(value) {
            state.mode = value
        }

    val isPip get() = mode == Mode.PIP

    val isNotPip get() = !isPip

    val isOverlayMode get() = mode == Mode.OVERLAY

    val isFullscreen get() = mode == Mode.FULLSCREEN

    val isAnimating get() = animSet.isRunning

    abstract fun onStart()

    abstract fun onResume(inSystemPip: Boolean)

    abstract fun onPause(inSystemPip: Boolean)

    abstract fun onStop(isFinishing: Boolean)

    abstract fun onDestroy()

    abstract val isAnchorDynamic: Boolean

    abstract fun onPipToggleClicked(click: OnClickListener)

    abstract fun onFullscreenClicked(click: OnClickListener)

    private fun createAnimSet(): AnimatorSet {
        return AnimatorSet().apply {
            interpolator = DecelerateInterpolator()
            duration = 300
        }
    }

    fun enterFullScreenMode(yOffset: Float) {
        movePip(0f, yOffset, mode = Mode.FULLSCREEN, animate = false)
        AppModule.eventBus.post(PipStateChangeEvent(state))
    }

    fun enterPipMode(
        pipModeClickListener: OnClickListener,
        animate: Boolean = true,
        reenter: Boolean = false
    ) {
        val pipTarget = pipModeBottomAnchor
        val pipScale = getPipScale()

        // Returns early when already in PIP unless reenter is true, so a repeated call does not
        // restart the animation.
        if (!reenter && !this.isNotPip) return

        // With the pivot at the top-left, scaling shrinks toward that corner, so x and y stay the
        // top-left of the scaled view and its scaled size is width or height times the scale.
        pivotX = 0f
        pivotY = 0f

        // Align it on the bottom right of the anchor
        val bottomMargin =
            (this.pipContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        // Example: anchor width 1080, view width 1080, pip_width 360 gives scale 1/3 and scaled
        // width 360; with an offset of 16 the x is 1080 - 376 = 704.
        val pipStartX = (pipTarget.width) - (getScaledWidth() + baseOffset)
        val pipStartY = pipTarget.y - (getScaledHeight() + baseOffset + bottomMargin)
        movePip(pipStartX, pipStartY, pipScale, pipScale, mode = Mode.PIP, animate = animate)
        onEnterPipMode(pipModeClickListener)
        AppModule.eventBus.post(PipStateChangeEvent(state))
    }

    abstract fun onEnterPipMode(pipModeClickListener: OnClickListener)

    fun enterOverlayMode(overlayModeTopAnchor: View?, animate: Boolean = true, reenter: Boolean = false) {
        overlayModeTopAnchor ?: return
        this.overlayModeTopAnchor = overlayModeTopAnchor
        // The anchor is stored even when no move happens, and onEnterOverlayMode still runs, so
        // onMeasure picks up the new anchor width.
        if (reenter || !this.isOverlayMode) {
            requestLayout()
            // Only the direct parent's offset is added, so the anchor's position is in its
            // grandparent's coordinates.
            val overlayStartX = overlayModeTopAnchor.x + ((overlayModeTopAnchor.parent as? View)?.x ?: 0f)
            val overlayStartY = overlayModeTopAnchor.y + ((overlayModeTopAnchor.parent as? View)?.y ?: 0f)
            movePip(
                overlayStartX,
                overlayStartY,
                fullScale,
                fullScale,
                mode = Mode.OVERLAY,
                anchorView = overlayModeTopAnchor,
                animate = animate
            )
            AppModule.eventBus.post(PipStateChangeEvent(state))
        }
        onEnterOverlayMode()
    }

    abstract fun onEnterOverlayMode()

    open fun close() {
        this.removeFromParent()
        AppModule.eventBus.post(PipCloseEvent())
        closeListener.onClose()
    }

    fun anchorPipBottom(bottom: Float) {
        if (isPip) {
            // Same dimension as baseOffset. The y places the scaled bottom edge margin plus
            // topMargin above the given bottom.
            val margin = resources.getDimension(R.dimen.pip_offset)
            val bottomMargin =
                (this.pipContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            movePip(
                targetY = bottom - bottomMargin - getScaledHeight() - margin
            )
        }
    }

    private fun movePip(
        targetX: Float = state.x,
        targetY: Float = state.y,
        targetScaleX: Float = state.scaleX,
        targetScaleY: Float = state.scaleY,
        mode: Mode = state.mode,
        anchorView: View? = null,
        animate: Boolean = true
    ) {
        // The old set is cancelled before it is replaced, so its animators stop writing x, y and
        // scale while the new ones run.
        animSet.cancel()
        animSet = createAnimSet()
        // With zero duration the animators still run from the current value to the target, jumping
        // there almost at once.
        if (!animate) animSet.duration = 0
        animSet.playTogether(
            mutableListOf<Animator>().apply {
                // Each animator starts from the current value, so a move made mid-animation
                // continues smoothly from where the view is.
                add(ObjectAnimator.ofFloat(this@PipView, "x", x, targetX))
                add(ValueAnimator.ofFloat(y, targetY).apply {
                    if (isAnchorDynamic) {
                        // Follow the anchor if it moves while the animation runs
                        addUpdateListener {
                            // The anchor's distance from the target y is added to every frame.
                            // Only enterOverlayMode passes an anchorView; otherwise the offset is
                            // zero.
                            val offset = (anchorView?.y ?: targetY) - targetY
                            this@PipView.y = it.animatedValue as Float + offset
                        }
                    } else {
                        addUpdateListener {
                            this@PipView.y = it.animatedValue as Float
                        }
                    }
                })

                add(ObjectAnimator.ofFloat(this@PipView, "scaleX", scaleX, targetScaleX))
                add(ObjectAnimator.ofFloat(this@PipView, "scaleY", scaleY, targetScaleY))
            })
        animSet.start()
        state = PipState(targetX, targetY, targetScaleX, targetScaleY, mode)
    }

    open fun scaleDown(playerContainerMargin: Int) {
        // Runs 500 ms later through pipContainer's queue, using playerContainerMargin where
        // enterPipMode uses the container's topMargin, and always without animation.
        pipContainer.postDelayed({
            val pipScale = getPipScale()
            val pipTarget = pipModeBottomAnchor
            movePip(
                pipTarget.width - getScaledWidth() - baseOffset,
                (pipTarget.y - getScaledHeight() - baseOffset - playerContainerMargin),
                pipScale, pipScale, Mode.PIP, animate = false
            )
            AppModule.eventBus.post(PipStateChangeEvent(state))
        }, 500)
    }

    /**
     * Returns to the origin at full scale in overlay mode, with no animation and no event posted.
     */
    fun scaleUp() {
        movePip(
            0f,
            0f,
            fullScale,
            fullScale,
            Mode.OVERLAY,
            animate = false
        )
    }

    private fun getScaledWidth() = this.width * getPipScale()

    private fun getScaledHeight() = this.height * getPipScale()

    /**
     * Gives 0 before layout, when width is 0, so the scaled sizes are 0 and a PIP move would scale
     * the view to nothing.
     */
    private fun getPipScale() = if (this.width > 0) targetPipWidth / this.width else 0f


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Nothing below runs while PipOverlayManager.isFullScreen is set, so the parent's
        // measurement stands.
        if (PipOverlayManager.isFullScreen) return

        // Width is capped at the overlay anchor's width unless the context is in system PIP or no
        // anchor is set.
        val width = if (context.isSystemPip()) Int.MAX_VALUE else overlayModeTopAnchor?.width ?: Int.MAX_VALUE
        var newWidth = min(measuredWidth, width)

        // Height follows 16:9 only when the parent did not fix it. Example: width 1080 gives 607.
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
            setMeasuredDimension(newWidth, (newWidth * sixteenNineRatio).toInt())
        }

        // Children are measured AT_MOST against the capped width and the final height. When the
        // height is exact, newWidth caps the children but not this view's own measured width.
        val childList = (0 until childCount).map { getChildAt(it) }
        childList.forEach {
            it.measure(
                View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.AT_MOST)
            )
        }
    }

    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface OnPipCloseListener {
        fun onClose()
    }

}
