/*
 * Binds one video into a carousel tile and drives a muted, looping preview in the tile's video
 * view. bind fills the text, date, image and eyebrow and stores the preview URI. On small layouts
 * it also shrinks and dims the tile to the same resting scale and alpha that the parent carousel's
 * scroll listener gives off-center items. playVideo and stopVideo share the stopped flag.
 * playVideo clears the flag before asynchronous preparation, and the prepared callback starts
 * playback only if no stop arrived in between. The VideoPreviewBinding overrides forward to these
 * methods.
 */
package com.cylara.adapters.component

import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.image.NBCImageView
import com.cylara.injection.AppModule
import com.cylara.model.structures.Video
import com.cylara.utils.DateUtils
import com.cylara.utils.safely
import com.cylara.views.EyebrowDataProvider
import com.cylara.views.EyebrowView
import com.cylara.views.NBCScalableVideoView
import com.cylara.views.setGone

class VideosModuleItemViewHolder(view: View) : RecyclerView.ViewHolder(view), VideoPreviewBinding {
    var preview: Uri? = null
    /**
     * Starts true so a stopVideo call before any playVideo does nothing; only playVideo clears it.
     */
    var stopped = true

    fun bind(video: Video, listener: OnItemClickListener) {
        preview = video.preview?.let { Uri.parse(it) }

        // Live videos, and videos whose showTimestamp is false or null, get an empty string, which
        // hides the published view below.
        val relativeDate = if (!video.isLive && video.showTimestamp == true) {
            DateUtils.getRelativeDateString(video.published, video.isUpdated)
        } else {
            ""
        }

        val eyebrowData = EyebrowDataProvider.Builder(video).build()

        itemView.findViewById<AppCompatTextView>(R.id.itemview_text).text = video.headline
        itemView.findViewById<AppCompatTextView>(R.id.item_published).text = relativeDate
        itemView.findViewById<AppCompatTextView>(R.id.item_published).setGone(relativeDate.isEmpty())

        itemView.findViewById<NBCImageView>(R.id.itemview_icon).setImage(video.tease)
        itemView.findViewById<EyebrowView>(R.id.eyebrow_full).bind(eyebrowData)

        val previewVideo = video.preview
        if (previewVideo != null) {
            // The release listener is set only when a preview exists; on release, stopVideo marks
            // the holder stopped and fades the view out.
            itemView.findViewById<NBCScalableVideoView>(R.id.videoView).onReleaseListener = object : NBCScalableVideoView.OnReleaseListener {
                override fun onRelease() = stopVideo()
            }
        }

        itemView.setOnClickListener {
            // adapterPosition is read when the click happens rather than at bind time, so it
            // reflects the holder's current position.
            listener.itemClicked(adapterPosition)
        }

        val isLarge = itemView.context.resources.getBoolean(R.bool.isLargeLayout)
        if (!isLarge) {
            // Shrinks by twice the item spacing relative to the tile width. For example, spacing 8
            // and width 200 gives 1 - 16/200 = 0.92.
            val scaleFactor = (1f - 2 * AppModule.context.resources.getDimension(R.dimen.tile_videos_item_spacing) / AppModule.context.resources.getDimension(R.dimen.tile_videos_width))
            itemView.scaleX = scaleFactor
            itemView.scaleY = scaleFactor
            itemView.alpha = 0.6f
        }
    }

    fun playVideo() {
        // A null preview returns here, while an empty string passes and is rejected by the check
        // below.
        val previewLocal = preview ?: return

        safely {
            // Skipping an already playing view keeps repeated calls from resetting the data source
            // mid-playback.
            if (previewLocal.toString().isNotEmpty() && !itemView.findViewById<NBCScalableVideoView>(R.id.videoView).isPlaying()) {
                stopped = false
                itemView.findViewById<NBCScalableVideoView>(R.id.videoView).apply {
                    setDataSource(itemView.context, previewLocal)
                    setLooping(true)
                    invalidate()
                    prepareAsync { player ->
                        if (!stopped) {
                            // Cancels any running fade-out, whose end action would otherwise set
                            // the view GONE after it was shown.
                            animate().cancel()
                            visibility = View.VISIBLE
                            animate().alpha(1f)
                            player.setVolume(0f, 0f)
                            player.start()
                        }
                    }
                }
            }
        }
    }

    fun stopVideo() {
        safely {
            // Acts once per play; the view is set GONE only after the fade to transparent
            // completes.
            if (!stopped) {
                stopped = true
                itemView.findViewById<NBCScalableVideoView>(R.id.videoView).apply {
                    if (isPlaying()) {
                        stop()
                    }
                    animate().cancel()
                    animate().alpha(0f).withEndAction {
                        visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Pause and resume leave the stopped flag unchanged, so a later stopVideo still fades the view
     * out.
     */
    private fun pauseVideo() {
        safely {
            itemView.findViewById<NBCScalableVideoView>(R.id.videoView).pause()
        }
    }

    private fun resumeVideo() {
        safely {
            itemView.findViewById<NBCScalableVideoView>(R.id.videoView).start()
        }
    }


    override fun isPlaying() = itemView.findViewById<NBCScalableVideoView>(R.id.videoView).isPlaying()

    override fun playPreviewIfPossible(): Boolean {
        playVideo()
        // Reports whether a non-empty preview exists, not whether playback started, because
        // preparation finishes asynchronously.
        return preview != null && preview.toString().isNotEmpty()
    }

    override fun pausePreview() = pauseVideo()

    override fun resumePreview() = resumeVideo()

    override fun stopPreview() = stopVideo()
}
