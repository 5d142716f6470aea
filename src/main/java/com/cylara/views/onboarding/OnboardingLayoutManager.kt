/*
 * Vertical layout manager that smooth-scrolls the onboarding list to a step, where step n sits at
 * adapter position 2n.
 */
package com.cylara.views.onboarding

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class OnboardingLayoutManager (context: Context): LinearLayoutManager(context, RecyclerView.VERTICAL, false) {

    // Add a custom smooth scroller
    private val smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(context) {

        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_ANY
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            val millisecondsPerInch = 120f
            // The speed is 120 ms per inch divided by dpi, so at 480 dpi each pixel takes 0.25 ms;
            // null metrics divide by 1.
            return millisecondsPerInch / (displayMetrics?.densityDpi ?: 1)
        }
    }

    fun scrollToStep(index: Int) {
        // Out-of-range steps are ignored; for example, index 3 with 6 items gives position 6,
        // which is not below 6.
        if (index * 2 >= itemCount) {
            return
        }
        smoothScroller.targetPosition = index * 2
        startSmoothScroll(smoothScroller)
    }
}
