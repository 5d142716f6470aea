package com.cylara.views

import android.graphics.Rect
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylara.adapters.component.ComponentItem
import com.cylara.adapters.component.VideoPreviewBinding
import com.cylara.adapters.core.BasicAdapter
import com.cylara.preferences.PreviewPreference

/**
 * Helper class to keep track of what items in a RecyclerView are displaying video previews.  Open for
 * extension and override how the PreviewHelper detects visible items (only allowing specific types to be played).
 */
open class PreviewHelper {

    protected var recyclerView: RecyclerView? = null
        private set

    var currentPlayingComponent: VideoPreviewBinding? = null
        private set

    private var checkPreviewTask: PreviewRunnable? = null

    // Kept so the same listener that was added can be removed again
    private val scrollListener = PreviewScrollListener()

    /**
     * Attaches a listener that will check for any video preview components that are visible on the screen.
     * @param recyclerView  reference to the RecyclerView
     */
    fun setupScrollListenerForPreview(recyclerView: RecyclerView) {
        // When previews are disabled by preference, nothing is attached and the RecyclerView
        // reference stays unset, so checkForPreview returns false.
        if(!PreviewPreference.shouldPlayPreview()) return
        // Stops any preview from an earlier setup before a new runnable replaces the old one, so
        // the old pending check can still be removed from the old RecyclerView.
        stopPreview()
        checkPreviewTask = PreviewRunnable()
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(scrollListener)
        // Schedules a first check without waiting for a scroll. It runs after the delay, by which
        // time recyclerView below has been assigned.
        onRecyclerViewScroll(recyclerView)
        // Assigned after posting. This is safe only because the check is delayed rather than run
        // at once.
        this.recyclerView = recyclerView
    }

    fun removeScrollListenerForPreview(recyclerView: RecyclerView?) {
        recyclerView?.removeOnScrollListener(scrollListener)
        // Removes the pending check before the reference is cleared, because stopPreview can only
        // cancel callbacks through the stored RecyclerView.
        recyclerView?.removeCallbacks(checkPreviewTask)
        stopPreview()
        this.recyclerView = null
    }

    /**
     * From outside (like the fragment), tell the Helper to just stop the video preview which is in view.
     * Cleans up the pending preview check and resets the playing component.
     */
    fun stopPreview() {
        recyclerView?.removeCallbacks(checkPreviewTask)
        currentPlayingComponent?.stopPreview()
        currentPlayingComponent = null
    }

    /**
     * Upon scrolling in the RecyclerView, trigger a delay of 100ms before attempting to locate a preview component.
     * @param recyclerView
     */
    private fun onRecyclerViewScroll(recyclerView: RecyclerView) {
        // Start a delayed preview trigger
        recyclerView.removeCallbacks(checkPreviewTask)
        // A check is only scheduled after scrolling settles, and any earlier pending one is
        // dropped first. Back-to-back idle events therefore lead to one check 100ms after the last
        // one.
        recyclerView.postDelayed(checkPreviewTask,100)
    }

    /**
     * Checks each visible item of the list, starting from the first one, and plays the first preview
     *  component that is ready to play and has at least 50% of its item on the screen.
     */
    open fun checkForPreview() : Boolean {
        // Check to see if recyclerview item on screen is being played, if not check each visible item
        val recyclerView = this.recyclerView ?: return false
        val layoutManager = recyclerView.layoutManager
        // Only LinearLayoutManager (and subclasses such as GridLayoutManager) expose visible
        // positions. Any other layout manager never plays a preview.
        if(layoutManager is LinearLayoutManager) {
            var firstVisible = layoutManager.findFirstVisibleItemPosition()
            val lastVisible = layoutManager.findLastVisibleItemPosition()
            val adapter = recyclerView.adapter as? BasicAdapter<*, *>
            if (adapter == null) return false
            // Calculate global visual rect for the parent Recyclerview (i.e. the screen)
            val recyclerViewGlobalVisibleRect = Rect()
            recyclerView.getGlobalVisibleRect(recyclerViewGlobalVisibleRect)
            // Loop through each visible item and detect percent on screen, play preview (only available for first/current preview)
            if (firstVisible <= lastVisible) {
                while (firstVisible <= lastVisible) {
                    val visibleRect = Rect()
                    val view = layoutManager.findViewByPosition(firstVisible)
                    val visible = view?.getGlobalVisibleRect(visibleRect) //Visibility Rect is found on here
                    if (view != null && visible != false) {
                        val area = visibleRect.width() * visibleRect.height()
                        // The fraction is measured against the full measured size. For example, a
                        // 1000x400 view showing 1000x250 gives 0.625, which qualifies.
                        val percent = area / (view.measuredWidth * view.measuredHeight).toFloat()
                        // Written as "not less than" so that a NaN fraction from a zero-size view
                        // also passes, and exactly 50% counts as visible.
                        if (!(percent < 0.5f)) {
                            // Check the item and any components it contains for a playable preview
                            if(findAndPlayVideoComponent(firstVisible, adapter )){
                                // Return true, if a component preview is playing
                                return true
                            }
                        }
                    }
                    // If that view isn't on the screen or we tried to establish a preview but failed, continue checking.
                    if (firstVisible == lastVisible) return false
                    firstVisible++
                }
            }
        }
        return false
    }

    /**
     * Search for a preview component inside the found viewholder type
     */
    protected fun findAndPlayVideoComponent(index: Int, adapter: BasicAdapter<*, *>) : Boolean {
        if(index < 0 || index >= adapter.itemCount) return false
        val containedItem = adapter.getItem(index)
        if(containedItem is VideoPreviewBinding) {
            return playPreviewIfPossible(containedItem)
        } else if (containedItem is ComponentItem) {
            for (component in containedItem.components) {
                if (component is VideoPreviewBinding) {
                    if (playPreviewIfPossible(component)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Check to see if the component is currently playing and start it if possible.
     */
    private fun playPreviewIfPossible(component: VideoPreviewBinding) : Boolean {
        // An item that is already playing counts as a success, so a re-check keeps the current
        // preview running instead of restarting it.
        if(component.isPlaying() || component.playPreviewIfPossible()) {
            // Only one preview plays at a time. The previous one is stopped before the new
            // component is recorded.
            if (currentPlayingComponent != component) {
                currentPlayingComponent?.stopPreview()
                currentPlayingComponent = component
            }
            return true
        }
        return false
    }

    private inner class PreviewScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Reacts only when scrolling comes to rest, so no previews are started mid-fling.
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                onRecyclerViewScroll(recyclerView)
            }
        }
    }

    private inner class PreviewRunnable : java.lang.Runnable {
        override fun run() {
            checkForPreview()
        }
    }
}
