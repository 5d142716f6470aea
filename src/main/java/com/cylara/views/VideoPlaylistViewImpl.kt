/*
 * Supplies the video playlist view with its layout: the layout is inflated into this view, its
 * RecyclerView is exposed as videosList, and snapping is configured once the view is built.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.recyclerview.widget.RecyclerView

import com.cylara.databinding.VideoPlaylistViewBinding

class VideoPlaylistViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : VideoPlaylistView(context, attrs, defStyleAttr) {
    var binding: VideoPlaylistViewBinding = VideoPlaylistViewBinding.inflate(LayoutInflater.from(context), this, true)
    override val videosList: RecyclerView = binding.videosList

    init {
        // Runs after videosList has been assigned, because property initializers and init blocks
        // run in declaration order.
        setGravityPagerSnapHelper()
    }
}
