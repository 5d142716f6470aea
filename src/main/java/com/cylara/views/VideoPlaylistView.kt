/*
 * Fills a RecyclerView with one component item per playlist video, the final item using a separate
 * "last" tile layout, and reports each tap to the caller as the item's index and view. The
 * subclass provides videosList, and setGravityPagerSnapHelper, setItems and addScrollListener all
 * read it, so it must be assigned before any of them runs.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.github.rubensousa.gravitysnaphelper.GravityPagerSnapHelper
import com.cylara.R
import com.cylara.adapters.component.ComponentAdapter
import com.cylara.adapters.component.videoComponentItem
import com.cylara.adapters.core.BasicListCollector
import com.cylara.model.structures.Video

/**
 * A list of playlist videos. Subclasses supply the RecyclerView (videosList) from their layout and
 * call setGravityPagerSnapHelper once it is assigned.
 */
abstract class VideoPlaylistView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Read from resources when the view is constructed and passed to every item that setItems
     * builds.
     */
    protected open val headerSize: Float = resources.getDimension(R.dimen.video_label_size)
    abstract val videosList: RecyclerView
    var isScrolling: Boolean = false

    fun setGravityPagerSnapHelper() {
        // After a fling, the list settles so that one item's top lines up with the list's top.
        GravityPagerSnapHelper(Gravity.TOP).attachToRecyclerView(videosList)
    }

    fun setItems(playlists: List<Video>, itemClick: (position: Int, view: View) -> Unit) {
        // Each call replaces the adapter, so earlier items and their click lambdas are dropped.
        // With three videos, indexes 0 and 1 get tile_watch_video_item and index 2 gets the last
        // layout. A single video gets only the last layout.
        videosList.adapter = ComponentAdapter(BasicListCollector(playlists.mapIndexed { index, item ->
            val layoutId = if (index == playlists.size - 1) R.layout.tile_watch_video_item_last else R.layout.tile_watch_video_item
            // The click gives the tapped item's own view, the anchor the player moves onto.
            videoComponentItem(layoutId, item, {
                // The holder is looked up at tap time; if the row isn't bound, the whole list is
                // the anchor instead.
                itemClick(index, videosList.findViewHolderForAdapterPosition(index)?.itemView ?: videosList)
            }, headerSize)
        }))
    }

    fun addScrollListener(videosListScrollListener: RecyclerView.OnScrollListener) {
        videosList.addOnScrollListener(videosListScrollListener)
    }
}
