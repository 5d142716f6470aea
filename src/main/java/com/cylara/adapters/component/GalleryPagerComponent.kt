/*
 * Binds a ViewPager, found by id, to a supplied PagerAdapter. It can hide the pager when the
 * adapter has no pages, attach a page-change listener and wire up a sibling TabLayout. onUnbind
 * detaches the adapter and clears every page-change listener, so a reused view doesn't keep the
 * previous pages.
 */
package com.cylara.adapters.component

import android.view.View

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.cylara.R
import androidx.core.view.isGone

class GalleryPagerComponent(
    private val pagerAdapter: PagerAdapter,
    private val pagerAdapterListener: ViewPager.OnPageChangeListener? = null,
    private val hideIfEmpty: Boolean = false,
    private val tabLayoutId: Int? = null,
    private val pageMargin: Int? = 0,
    viewId: Int = R.id.itemview_gallery_pager
) : Component<ViewPager>(viewId, ViewPager::class.java) {

    override fun onBind(view: ViewPager) {
        pageMargin?.let { view.pageMargin = it }
        // The count is read from the supplied adapter. When hideIfEmpty is false the pager is
        // always shown.
        view.isGone = hideIfEmpty && pagerAdapter.count == 0
        view.adapter = pagerAdapter
        pagerAdapterListener?.let { view.addOnPageChangeListener(it) }
        tabLayoutId?.let {
            // The TabLayout is looked up in the pager's parent, so it must be a sibling of the
            // pager.
            val tabLayout = (view.parent as View).findViewById<View>(it) as TabLayout
            // With zero or one page the tabs are hidden but still attached. With more pages they
            // are made visible again.
            if (pagerAdapter.count < 2) {
                tabLayout.visibility = View.GONE
            } else {
                tabLayout.visibility = View.VISIBLE
            }
            tabLayout.setupWithViewPager(view, true)
        }
    }

    override fun onUnbind(view: ViewPager) {
        view.adapter = null
        view.clearOnPageChangeListeners()
    }
}
