/*
 * Fills one video tile with its headline, relative timestamp, image and eyebrow. Live videos get a
 * red eyebrow and no timestamp, and clicks report the holder's adapter position to the listener.
 */
package com.cylara.adapters.component

import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.databinding.TileVideosModuleItemBinding
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Video
import com.cylara.model.structures.getImageUrl
import com.cylara.utils.DateUtils
import com.cylara.views.EyebrowDataProvider
import androidx.core.view.isGone

class VideosItemHolder(private val binding: TileVideosModuleItemBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: ContentItem, listener: OnItemClickListener) {
        val isLive = item is Video && item.isLive
        // The timestamp is empty for live videos or when showTimestamp is not true, and a null
        // counts as not true; an empty value hides the published field.
        val timestamp = if (!isLive && item.showTimestamp == true) {
            DateUtils.getRelativeDateString(item.published, item.isUpdated)
        } else ""

        with(binding) {
            videoTitle.text = item.headline
            itemPublished.text = timestamp
            itemPublished.isGone = timestamp.isEmpty()
            val itemIconUrl = item.getImageUrl(false)
            itemviewIcon.setImage(itemIconUrl)
            eyebrowView.bind(EyebrowDataProvider.Builder(item).apply {
                if (isLive) eyebrowStyle = (EyebrowDataProvider.MediaEyebrowStyle.RED)
            }.build())
            binding.root.setOnClickListener { listener.itemClicked(adapterPosition) }
            if (!binding.root.context.resources.getBoolean(R.bool.isLargeLayout)) {
                // On small layouts each tile starts shrunk by the same cap that VideosHolder uses
                // and dimmed to 0.6. This matches the off-centre look until a scroll recomputes
                // it.
                val scaleFactor = (1f - ((AppModule.context.resources.getDimension(R.dimen.tile_videos_item_spacing) * 2) / AppModule.context.resources.getDimension(R.dimen.tile_videos_width)))
                root.scaleX = scaleFactor
                root.scaleY = scaleFactor
                root.alpha = 0.6f
            }
        }
    }
}
