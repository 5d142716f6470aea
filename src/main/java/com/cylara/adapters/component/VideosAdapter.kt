/*
 * Feeds a horizontal list of video tiles. Every holder shares one click listener, which posts a
 * playlist route event on the app event bus carrying the header, the whole video list and the
 * tapped index.
 */
package com.cylara.adapters.component

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.activities.MainActivity
import com.cylara.databinding.TileVideosModuleItemBinding
import com.cylara.injection.AppModule
import com.cylara.model.structures.Video

class VideosAdapter(
    private val videos: List<Video>,
    private val header: String
) : RecyclerView.Adapter<VideosItemHolder>() {

    private val holderClickListener = object : OnItemClickListener {
        override fun itemClicked(position: Int) {
            // The position is reduced modulo the list size before posting, so with 5 videos a
            // position of 7 becomes index 2.
            AppModule.eventBus.post(MainActivity.RoutePlaylistEvent(header, videos, position % videos.size))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideosItemHolder {
        return VideosItemHolder(TileVideosModuleItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int = videos.size

    override fun onBindViewHolder(holder: VideosItemHolder, position: Int) {
        holder.bind(videos[position], holderClickListener)
    }
}
