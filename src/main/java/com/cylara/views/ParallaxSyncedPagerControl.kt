/*
 * Keeps two ViewPagers moving together: whichever pager the user last touched drives the other. A
 * shared touch listener records the touched pager's id, and each pager's page-change listener acts
 * only when its own pager is that touched one. While the driving pager scrolls, the other is
 * scrolled by the same fraction of its own padded content width. Once the driving pager settles,
 * the other snaps to the same item. Side padding centres one child of the given width inside the
 * root's current width.
 */
package com.cylara.views

import android.view.View
import androidx.viewpager.widget.ViewPager

class ParallaxSyncedPagerControl(
    private val pager1: ViewPager,
    private val pager2: ViewPager,
    private val pager1ChildWidth: Float,
    private val pager2ChildWidth: Float,
    private val root: View
) {
    /**
     * Id of the pager that most recently received a touch; it decides which pager drives and which
     * follows.
     */
    private var touchedPagerId = 0

    /**
     * Returns false so the touch is not consumed and the ViewPager still handles its own swipe;
     * the listener only records which pager was touched.
     */
    private val pagerTouchListener = View.OnTouchListener { v, event ->
        v?.let {
            touchedPagerId = it.id
        }
        false
    }

    init {
        pager1.addOnPageChangeListener(CustomPageChangeListener(pager1, pager2))
        pager1.setOnTouchListener(pagerTouchListener)
        pager2.addOnPageChangeListener(CustomPageChangeListener(pager2, pager1))
        pager2.setOnTouchListener(pagerTouchListener)
        adjustPagerChildWidth()
    }

    /*
     center child item in the ViewPager
     */
    fun adjustPagerChildWidth() {
        // Centering the ViewPager items
        val pager1Padding = ((root.width - pager1ChildWidth) / 2f).toInt()
        // Padding is half of whatever root width is left beyond the child, e.g. root 1080 and
        // child 600 give 240 px on each side. It uses root.width at call time.
        val pager2Padding = ((root.width - pager2ChildWidth) / 2f).toInt()
        pager1.setPadding(pager1Padding, 0, pager1Padding, 0)
        pager2.setPadding(pager2Padding, 0, pager2Padding, 0)
        //Refreshing ViewPagers view
        if (pager1.currentItem > 0 ) {
            // Stepping back one item and then forward again without animation re-applies the
            // current position under the new padding. This only runs when there is a previous item
            // to step back to.
            pager1.setCurrentItem(pager1.currentItem - 1, false)
            pager2.setCurrentItem(pager2.currentItem - 1, false)
            pager1.setCurrentItem(pager1.currentItem + 1, false)
            pager2.setCurrentItem(pager2.currentItem + 1, false)
        }
    }

    private inner class CustomPageChangeListener(
        private val pager: ViewPager, private val pairedPager: ViewPager
    ) : ViewPager.OnPageChangeListener {
        /**
         * Latest scroll state of this pager, so that onPageScrolled can skip callbacks that arrive
         * while it is idle.
         */
        private var currScrollState = 0

        override fun onPageScrollStateChanged(state: Int) {
            this.currScrollState = state
            if (pager.id == touchedPagerId && state == ViewPager.SCROLL_STATE_IDLE) {
                // When the driving pager comes to rest, the follower is animated to the same item
                // index so both end aligned on a page.
                pairedPager.setCurrentItem(pager.currentItem, true)
            }
        }

        override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
            // ignore SCROLL_STATE_IDLE and scrolls of a pager that wasn't touched
            if (pager.id != touchedPagerId || currScrollState == ViewPager.SCROLL_STATE_IDLE) {
                return
            }
            // Take into account the paddings
            val pagerWidth = pager.width - pager.paddingLeft - pager.paddingRight
            val pairedPagerWidth = pairedPager.width - pairedPager.paddingLeft - pairedPager.paddingRight

            // Ratio of the follower's content width to the driver's, with padding excluded, e.g.
            // 400 / 600 ≈ 0.667. A driver scrollX of 900 then moves the follower to 600.
            val factor = pairedPagerWidth / pagerWidth.toDouble()
            val pagerScrollX = pager.scrollX
            val pairedPagerScrollX = (pagerScrollX * factor).toInt()
            pairedPager.scrollTo(pairedPagerScrollX, pairedPager.scrollY)
        }

        override fun onPageSelected(position: Int) {
            // Do nothing
        }
    }
}
