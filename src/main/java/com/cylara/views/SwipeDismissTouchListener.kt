/*
 * A touch listener that drags its view sideways and decides on release whether to dismiss it. Down
 * records the start point and opens a velocity tracker. Move turns the gesture into a swipe once
 * it passes the slop mostly sideways, then drives translation and alpha. Up either slides the view
 * out and calls onDismiss, or springs it back, and cancel always springs it back. Per-gesture
 * state lives in the fields below and is cleared by resetTracking.
 */
package com.cylara.views

import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Lets the user swipe a view sideways to dismiss it. The view follows the finger (fading as it
 * moves, unless changeAlphaOnSwipe is off); released past half its width, or flung sideways fast
 * enough, it slides out and onDismiss(view, token) runs; otherwise it slides back. A touch that
 * does not move past the touch slop is left to the view's click handling.
 */
class SwipeDismissTouchListener(
    private val view: View,
    private val token: Any?,
    private val onDismiss: (View, Any?) -> Unit
) : View.OnTouchListener {

    interface DismissCallbacks {
        fun onDismiss(view: View, token: Any?)
    }

    /**
     * Adapts the interface form to the lambda the primary constructor keeps.
     */
    constructor(view: View, token: Any?, callbacks: DismissCallbacks) :
        this(view, token, { v: View, t: Any? -> callbacks.onDismiss(v, t) })

    var changeAlphaOnSwipe = true

    private val viewConfiguration = ViewConfiguration.get(view.context)
    private val touchSlop = viewConfiguration.scaledTouchSlop
    /**
     * Sixteen times the system minimum, so only a fast fling dismisses a short drag.
     */
    private val minFlingVelocity = viewConfiguration.scaledMinimumFlingVelocity * 16
    private val maxFlingVelocity = viewConfiguration.scaledMaximumFlingVelocity
    private val animationTime = view.context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

    private var downX = 0f
    private var downY = 0f
    private var swiping = false
    /**
     * Either +touchSlop or -touchSlop; it is subtracted from the view's translation so the view
     * does not jump by the slop when the swipe starts.
     */
    private var swipingSlop = 0
    private var translationX = 0f
    private var velocityTracker: VelocityTracker? = null

    override fun onTouch(v: View, motionEvent: MotionEvent): Boolean {
        // The event is offset by the translation so velocity is measured in screen terms.
        motionEvent.offsetLocation(translationX, 0f)
        // At least 2, so the half-width test and the alpha division never work with a zero width.
        val viewWidth = view.width.coerceAtLeast(2)

        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = motionEvent.rawX
                downY = motionEvent.rawY
                velocityTracker = VelocityTracker.obtain().apply { addMovement(motionEvent) }
                // Returning false lets the view still receive the down, so it can handle a click.
                return false
            }

            MotionEvent.ACTION_UP -> {
                // Without a tracker (no down seen), the event is ignored.
                val tracker = velocityTracker ?: return false
                val deltaX = motionEvent.rawX - downX
                tracker.addMovement(motionEvent)
                tracker.computeCurrentVelocity(1000)
                val velocityX = tracker.xVelocity
                val absVelocityX = abs(velocityX)
                val absVelocityY = abs(tracker.yVelocity)
                var dismiss = false
                var dismissRight = false
                // For example, a 400 px view dragged 250 px right passes the 200 px half and
                // dismisses to the right; a 150 px drag needs a qualifying fling instead.
                if (abs(deltaX) > viewWidth / 2 && swiping) {
                    dismiss = true
                    dismissRight = deltaX > 0
                } else if (absVelocityX in minFlingVelocity.toFloat()..maxFlingVelocity.toFloat() &&
                    absVelocityY < absVelocityX && swiping
                ) {
                    // A fling counts only in the direction of the drag.
                    dismiss = (velocityX < 0) == (deltaX < 0)
                    // When the fling runs against the drag, dismiss stays false and the view
                    // slides back.
                    dismissRight = velocityX > 0
                }
                if (dismiss) {
                    view.animate()
                        .translationX(if (dismissRight) viewWidth.toFloat() else -viewWidth.toFloat())
                        .alpha(0f)
                        .setDuration(animationTime)
                        .withEndAction { onDismiss(view, token) }
                } else if (swiping) {
                    view.animate()
                        .translationX(0f)
                        .alpha(1f)
                        .setDuration(animationTime)
                }
                val wasSwiping = swiping
                resetTracking()
                // The up is consumed only after a swipe, so a plain tap still reaches the view's
                // click handling.
                return wasSwiping
            }

            MotionEvent.ACTION_CANCEL -> {
                // A cancel with no down is ignored; otherwise the view is put back and no dismiss
                // happens.
                velocityTracker ?: return false
                view.animate().translationX(0f).alpha(1f).setDuration(animationTime)
                resetTracking()
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                val tracker = velocityTracker ?: return false
                tracker.addMovement(motionEvent)
                val deltaX = motionEvent.rawX - downX
                val deltaY = motionEvent.rawY - downY
                // For example, with slop 8 and deltaX 20, a deltaY of 9 starts a swipe, but a
                // deltaY of 10 does not.
                if (abs(deltaX) > touchSlop && abs(deltaY) < abs(deltaX) / 2) {
                    swiping = true
                    swipingSlop = if (deltaX > 0) touchSlop else -touchSlop
                    view.parent?.requestDisallowInterceptTouchEvent(true)
                    // The view's own click handling gets a cancel so no click fires after a swipe.
                    val cancelEvent = MotionEvent.obtain(motionEvent)
                    cancelEvent.action = MotionEvent.ACTION_CANCEL or
                        (motionEvent.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    view.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }
                if (swiping) {
                    translationX = deltaX
                    // For example, slop 8 and deltaX 30 put the view at 22, so it starts moving
                    // from about 0.
                    view.translationX = deltaX - swipingSlop
                    if (changeAlphaOnSwipe) {
                        // Alpha falls linearly to 0 at half the width: width 400 and deltaX 100
                        // give 0.5.
                        view.alpha = (1f - 2f * abs(deltaX) / viewWidth).coerceIn(0f, 1f)
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * After this, move, up and cancel events are ignored until a new down opens a tracker.
     */
    private fun resetTracking() {
        velocityTracker?.recycle()
        velocityTracker = null
        translationX = 0f
        downX = 0f
        downY = 0f
        swiping = false
    }
}
