/*
 * On each bind, hands the playlist videos and the item click callback to the VideosModal found
 * under the given view id.
 */
package com.cylara.adapters.component

import android.view.View
import com.cylara.model.structures.Video
import com.cylara.views.VideosModal
import com.cylara.R

class VideosModalComponent(
    private val playlists: List<Video>,
    private val itemClick: (Int, View) -> Unit,
    viewId: Int = R.id.videos_modal
) : Component<VideosModal>(viewId, VideosModal::class.java) {

    override fun onBind(view: VideosModal) {
        view.setItems(playlists, itemClick)
    }
}
