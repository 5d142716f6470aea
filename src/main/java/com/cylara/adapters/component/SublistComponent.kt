/*
 * Binds a RecyclerView directly to a given adapter, applying an optional layout manager tweak,
 * pager snapping, item decoration and scroll listener, and removes the adapter, listener and
 * decoration again on unbind. The bound view is kept so the preview calls can attach or remove the
 * PreviewHelper scroll listener. Whether a preview is playing is taken from the helper's current
 * component.
 */
package com.cylara.adapters.component

import android.view.Gravity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.github.rubensousa.gravitysnaphelper.GravityPagerSnapHelper
import com.cylara.views.PreviewHelper
import com.cylara.views.setGone
import com.cylara.R

/**
 * Allows to set to view recycler without wrapper adapter
 */
class SublistComponent(
    private val adapter: RecyclerView.Adapter<*>,
    private val itemDecoration: RecyclerView.ItemDecoration? = null,
    private val layoutManagerConfig: ((RecyclerView.LayoutManager) -> Unit)? = null,
    private val hideIfEmpty: Boolean = false,
    private val useSnapHelper: Boolean = false,
    private val scrollListener: RecyclerView.OnScrollListener? = null,
    viewId: Int = R.id.subitems
) :
    Component<RecyclerView>(viewId, RecyclerView::class.java),
    VideoPreviewBinding {
    /**
     * Set in onBind; while it is still null, playPreviewIfPossible and stopPreview leave the view
     * untouched.
     */
    private var view: RecyclerView? = null
    private val previewHelper = PreviewHelper()

    override fun onBind(view: RecyclerView) {
        this.view = view

        if (useSnapHelper) {
            // this is needed to allow overwriting earlier set snaphelper
            view.onFlingListener = null
            // Snaps the list one page at a time, aligning items to the start edge.
            GravityPagerSnapHelper(Gravity.START).attachToRecyclerView(view)
        }

        // Keeps this inner list out of nested scrolling with an enclosing scrolling parent.
        ViewCompat.setNestedScrollingEnabled(view, false)

        // The config runs only if the view already has a layout manager; none is created here.
        view.layoutManager?.apply {
            layoutManagerConfig?.invoke(this)
        }

        // This is checked once per bind, so later changes to the adapter's item count do not
        // update it.
        view.setGone(hideIfEmpty && adapter.itemCount == 0)

        // Passing false keeps the existing item views available for reuse by the new adapter.
        view.swapAdapter(adapter, false)

        // Each listener or decoration added here is removed in onUnbind, so binding the view again
        // does not stack duplicates.
        scrollListener?.let { view.addOnScrollListener(it) }
        itemDecoration?.let { view.addItemDecoration(it) }
    }

    override fun onUnbind(view: RecyclerView) {
        // Passing true recycles the views the old adapter created.
        view.swapAdapter(null, true)

        scrollListener?.let { view.removeOnScrollListener(it) }
        itemDecoration?.let { view.removeItemDecoration(it) }

        previewHelper.removeScrollListenerForPreview(view)
    }

    /**
     * Gives false when the helper has no current playing component.
     */
    override fun isPlaying() = previewHelper.currentPlayingComponent?.isPlaying() == true

    override fun playPreviewIfPossible(): Boolean {
        view?.let { previewHelper.setupScrollListenerForPreview(it) }
        return previewHelper.checkForPreview()
    }

    override fun pausePreview() {
        // Not used at the moment
    }

    override fun resumePreview() {
        // Not used at the moment
    }

    override fun stopPreview() {
        previewHelper.stopPreview()
        view?.let { previewHelper.removeScrollListenerForPreview(it) }
    }
}
