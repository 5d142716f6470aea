/*
 * Fills tiles inflated from tile_videos_module_item with videos and shows them as an endless
 * carousel by reporting Integer.MAX_VALUE items and wrapping each position back into the list.
 * Both lateinit fields are set in onAttachedToRecyclerView, so that call must come before any
 * onBindViewHolder or getItem. A tap posts a RoutePlaylistEvent with the header, the full list and
 * the wrapped index on the event bus, then records a VIDEO_TAPPED engagement.
 */
package com.cylara.adapters.component

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.adapters.core.BasicAdapter
import com.cylara.injection.AppModule
import com.cylara.model.structures.Video
import com.cylara.utils.ApptentiveEvent
import com.cylara.utils.ApptentiveHelper

class VideosModuleItemAdapter(private val videos: List<Video>, private val header: String) :
    BasicAdapter<VideosModuleItemViewHolder, VideosModuleItemViewHolder>() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var holderClickListener: OnItemClickListener

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VideosModuleItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.tile_videos_module_item, parent, false)
        return VideosModuleItemViewHolder(view)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // Carousel positions are wrapped the same way as in binding: with 3 videos, a tap at
        // position 7 routes index 1.
        holderClickListener = object : OnItemClickListener {
            override fun itemClicked(position: Int) {

                AppModule.eventBus.post(
                    MainActivity.RoutePlaylistEvent(
                        header,
                        videos,
                        position % videos.size
                    )
                )
                ApptentiveHelper.engage(
                    recyclerView.context,
                    ApptentiveEvent.VIDEO_TAPPED
                )
            }
        }
    }

    // A non-empty list is presented as an endless carousel
    override fun getItemCount() = if (videos.isNotEmpty()) Integer.MAX_VALUE else videos.size

    /**
     * Looks up the holder currently laid out at that adapter position in the attached RecyclerView
     * rather than creating one.
     */
    override fun getItem(position: Int): VideosModuleItemViewHolder {
        return recyclerView.findViewHolderForAdapterPosition(position) as VideosModuleItemViewHolder
    }

    override fun onBindViewHolder(holder: VideosModuleItemViewHolder, position: Int) {
        // With 3 videos, position 4 binds videos[1]; getItemCount is 0 for an empty list, so the
        // modulo never divides by zero.
        val video = videos[position % videos.size]
        holder.bind(video, holderClickListener)
    }
}
