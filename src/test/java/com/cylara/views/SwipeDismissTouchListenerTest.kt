/*
 * Tests SwipeDismissTouchListener by feeding it hand-built touch events on a FrameLayout shown in
 * a Robolectric activity. The swipe helper sends a down at x 10, two moves and an up, each 200 ms
 * apart, and returns whether the up was consumed. Each test then advances the paused main looper
 * by one second, so the slide animation ends and its end callback runs. A 300 px swipe on the 320
 * px view must dismiss it with its token. A 120 px swipe must slide back with no dismissal, and a
 * plain tap must be left to the view.
 */
package com.cylara.views

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SwipeDismissTouchListenerTest {

    // Attached to a window, as in the app, so the slide animations run; the test screen is 320 px
    // wide.
    private fun laidOutView(): View {
        // setup() takes the activity through create, start and resume, so the content view gets
        // attached to a window.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = FrameLayout(activity)
        activity.setContentView(view)
        // Running the queued main-looper work lets layout happen, so the view has its 320 px width
        // before any swipe is measured against it.
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    /**
     * Down time is 0 and y stays at 100 for every event, so only the horizontal position and event
     * time change along a gesture.
     */
    private fun event(action: Int, x: Float, time: Long): MotionEvent =
        MotionEvent.obtain(0, time, action, x, 100f, 0)

    /**
     * For toX 300 the moves land at 155 and 300 px, so the finger travels evenly over 400 ms.
     */
    private fun swipe(listener: SwipeDismissTouchListener, view: View, toX: Float): Boolean {
        val start = SystemClock.uptimeMillis()
        listener.onTouch(view, event(MotionEvent.ACTION_DOWN, 10f, start))
        listener.onTouch(view, event(MotionEvent.ACTION_MOVE, (10f + toX) / 2, start + 200))
        listener.onTouch(view, event(MotionEvent.ACTION_MOVE, toX, start + 400))
        return listener.onTouch(view, event(MotionEvent.ACTION_UP, toX, start + 600))
    }

    @Test
    fun aSwipePastHalfTheWidthDismissesWithTheToken() {
        val view = laidOutView()
        var dismissed: Pair<View, Any?>? = null
        val listener = SwipeDismissTouchListener(view, "token") { v, token -> dismissed = v to token }

        // The finger moves 300 - 10 = 290 px, past half the 320 px width (160), and the up is
        // consumed.
        assertTrue(swipe(listener, view, 300f))
        // Checked after the swipe, so the half-width threshold used above is known to be 160 px.
        assertEquals(320, view.width)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(view to "token", dismissed)
    }

    @Test
    fun aShortSwipeSlidesBackAndATapIsLeftToTheView() {
        val view = laidOutView()
        var dismissCount = 0
        val listener = SwipeDismissTouchListener(view, null, object : SwipeDismissTouchListener.DismissCallbacks {
            override fun onDismiss(view: View, token: Any?) {
                dismissCount++
            }
        })

        // The finger moves only 110 px, under 160, yet the gesture is still consumed because it
        // moved.
        assertTrue(swipe(listener, view, 120f))
        val start = SystemClock.uptimeMillis()
        listener.onTouch(view, event(MotionEvent.ACTION_DOWN, 10f, start))
        // A down and up at the same x 50 ms apart, with no move, returns false, so the view's own
        // click handling still gets the tap.
        assertFalse(listener.onTouch(view, event(MotionEvent.ACTION_UP, 10f, start + 50)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(0, dismissCount)
        // After the slide-back animation runs out, the view is back at its resting offset of 0.
        assertEquals(0f, view.translationX)
    }
}
