package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cylara.instrumentation.NBCLog

/**
 * [SwipeRefreshLayout] that logs and swallows null pointer and illegal argument exceptions
 * thrown while handling touch events, instead of letting them crash the app.
 */
class FragmentSwipeRefreshLayout : SwipeRefreshLayout {

    /**
     * Only the XML inflation constructor is provided, so this view cannot be built from code with
     * just a Context.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Touch handling without a refresh listener or with a bad pointer index can throw; those cases
     * are logged and the event is reported as not consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        try {
            return super.onTouchEvent(event)
        } catch (ex: NullPointerException) {
            NBCLog.w("COMMON", "Have not set OnRefreshListener on SwipeRefreshLayout", ex)
        } catch (ex: IllegalArgumentException) {
            NBCLog.w("COMMON", "Preventing platform crash in touching SwipeRefreshLayout", ex)
        }

        return false
    }
}
