/*
 * Fills the hero tile layout from a nullable ContentItem and controls the inline video preview
 * inside it. bind keeps the view and fills in the text, related content, eyebrow and image. It
 * also sets a click that posts a routing event for the item. The preview methods look up the video
 * view through that stored view, so until bind has run they do nothing and return false. The first
 * value passed to ComponentItem is the item's hash, or 0 with no item.
 */
package com.cylara.adapters.component

import android.content.Context
import android.net.Uri
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.image.NBCImageView
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.utils.ColorUtils
import com.cylara.views.EyebrowDataProvider
import com.cylara.views.EyebrowView
import com.cylara.views.NBCScalableVideoView
import com.cylara.views.RelatedContentContainer
import androidx.core.view.isGone

import java.util.Locale

class HeroModuleViewHolder(
    val item: ContentItem?,
    private val isLargeLayout: Boolean,
    private val eyebrowDataProvider: EyebrowDataProvider?,
    private val previewUri: String?
) : ComponentItem(
    item?.hashCode()?.toLong() ?: 0L,
    0L,
    R.layout.tile_hero_module
),
    ComponentBinding,
    VideoPreviewBinding {

    private var itemView: View? = null

    override fun bind(view: View) {
        itemView = view

        view.findViewById<AppCompatTextView>(R.id.itemview_text)?.let {
            it.text = item?.headline
        }

        view.findViewById<AppCompatTextView>(R.id.item_label)?.let {
            // A fixed locale keeps the uppercasing the same on every device, whatever the user's
            // locale.
            it.text = item?.label?.uppercase(Locale.US)
            it.setTextColor(getLabelColor(item, view.context))
        }

        view.findViewById<AppCompatTextView>(R.id.itemview_summary)?.let {
            it.text = item?.summary
        }

        view.findViewById<RelatedContentContainer>(R.id.related_content_container).bind(item?.relatedContent?.filterNotNull())

        eyebrowDataProvider?.let {
            view.findViewById<EyebrowView>(R.id.eyebrow_full).bind(it)
        }

        // Hidden exactly when no provider was given; otherwise it was bound just above.
        view.findViewById<EyebrowView>(R.id.eyebrow_full).isGone = eyebrowDataProvider == null
        // Large layouts always use the default tease. Small layouts prefer the 1:1 alternate and
        // fall back to the default tease when it is missing.
        val tease = if (isLargeLayout) item?.tease else item?.alternateTeases?.aspect1x1 ?: item?.tease

        view.findViewById<NBCImageView>(R.id.itemview_icon).setImage(tease)

        view.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
               item?.let {
                   AppModule.eventBus.post(MainActivity.RouteContentItemEvent(it))
               }
            }
        })
    }

    /**
     * Small layouts always use hero_label. Large layouts pick a color through
     * ColorUtils.getHighlightedColor, and a null breaking flag counts as not breaking.
     */
    private fun getLabelColor(item: ContentItem?, context: Context): Int = ContextCompat.getColor(context, if (!isLargeLayout) R.color.hero_label
    else ColorUtils.getHighlightedColor(item?.breaking == true))

    override fun isPlaying(): Boolean {
       return (itemView?.findViewById(R.id.videoView) as? NBCScalableVideoView)?.isPlaying ?: false
    }

    override fun stopPreview() {
        (itemView?.findViewById(R.id.videoView) as? NBCScalableVideoView)?.stop()
    }

    override fun pausePreview() {
        (itemView?.findViewById(R.id.videoView) as? NBCScalableVideoView)?.pause()
    }

    /**
     * Returns true only when a preview URI was given and the bound layout has the video view. The
     * actual start is left to playPreview.
     */
    override fun playPreviewIfPossible(): Boolean {
        if(previewUri != null) {
            if((itemView?.findViewById(R.id.videoView) as? NBCScalableVideoView) != null) {
                (itemView?.findViewById(R.id.videoView) as? NBCScalableVideoView)?.playPreview(Uri.parse(previewUri))
                return true
            }
        }
        return false
    }

    override fun resumePreview() {
        (itemView?.findViewById(R.id.videoView) as? NBCScalableVideoView)?.resume()
    }
}
