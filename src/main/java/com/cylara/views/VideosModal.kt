/*
 * Provides an abstract FrameLayout showing a vertical list of videos that snaps item by item to
 * the top edge. A subclass must have a layout containing R.id.videos_list and call setup() before
 * setItems or addScrollListener, since videosList is lateinit. setItems turns each video into a
 * component item and reports clicks with the item's index and view.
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

abstract class VideosModal : FrameLayout {
    /**
     * Passed to every item built in setItems; subclasses may override it.
     */
    protected open val headerSize: Float = resources.getDimension(R.dimen.video_label_size)
    protected lateinit var videosList: RecyclerView
    var isScrolling: Boolean = false

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    protected fun setup() {
        videosList = findViewById(R.id.videos_list)
        val helper = GravityPagerSnapHelper(Gravity.TOP)
        helper.attachToRecyclerView(videosList)
    }

    fun setItems(playlists: List<Video>, itemClick: (position: Int, view: View) -> Unit) {
        // The last item gets its own layout: for 3 videos, indexes 0 and 1 use
        // tile_watch_video_item and index 2 uses tile_watch_video_item_last. An empty list yields
        // an empty adapter.
        videosList.adapter = ComponentAdapter(BasicListCollector(playlists.mapIndexed { index, item ->
            val layoutId = if (index == playlists.size - 1) R.layout.tile_watch_video_item_last else R.layout.tile_watch_video_item
            // If the clicked item's holder is not attached, the RecyclerView itself is passed as
            // the view.
            videoComponentItem(layoutId, item, { itemClick(index, videosList.findViewHolderForAdapterPosition(index)?.itemView ?: videosList) }, headerSize)
        }))
    }

    fun addScrollListener(videosListScrollListener: RecyclerView.OnScrollListener) {
        videosList.addOnScrollListener(videosListScrollListener)
    }
}
