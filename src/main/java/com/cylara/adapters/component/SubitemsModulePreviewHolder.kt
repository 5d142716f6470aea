/*
 * Serves as a base for video-list tiles and delegates preview playback to a PreviewHelper.
 * Starting a preview attaches a scroll listener to the inner list before checking, and stopping
 * removes that listener. Both read binding, which subclasses must assign first.
 */
package com.cylara.adapters.component

import android.view.View

import com.cylara.R
import com.cylara.databinding.TileVideosModuleBinding
import com.cylara.views.PreviewHelper

abstract class SubitemsModulePreviewHolder protected constructor() :
    ComponentItem(0L, 0L, R.layout.tile_videos_module), ComponentBinding, VideoPreviewBinding {

    protected lateinit var binding: TileVideosModuleBinding

    // preview
    private val previewHelper = PreviewHelper()

    override fun isPlaying() = previewHelper.currentPlayingComponent?.isPlaying() == true

    override fun playPreviewIfPossible(): Boolean {
        previewHelper.setupScrollListenerForPreview(recyclerView = binding.tileHorizontalList.subitems)
        return previewHelper.checkForPreview()
    }

    override fun stopPreview() {
        previewHelper.stopPreview()
        previewHelper.removeScrollListenerForPreview(recyclerView = binding.tileHorizontalList.subitems)
    }

    override fun bind(view: View) {
    }
}
