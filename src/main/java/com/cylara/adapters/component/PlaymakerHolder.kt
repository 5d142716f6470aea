/*
 * Fills a playmaker tile from one content item. It sets the headline, the label (uppercased and
 * coloured), the summary, related content, an optional eyebrow and the image, and makes a tap post
 * a RouteContentItemEvent. Every field tolerates a null item, which leaves the texts null and
 * makes the tap do nothing. isLargeLayout decides both the image request, through getImageUrl, and
 * the label colour.
 */
package com.cylara.adapters.component

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.databinding.TilePlaymakerModuleBinding
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.getImageUrl
import com.cylara.utils.ColorUtils
import com.cylara.views.EyebrowDataProvider
import com.cylara.views.setGone
import java.util.Locale

class PlaymakerHolder constructor(
        private val item: ContentItem?,
        private val isLargeLayout: Boolean,
        private val eyebrowDataProvider: EyebrowDataProvider?
) : ComponentItem(item?.hashCode()?.toLong() ?: 0,
        0, R.layout.tile_playmaker_module), ComponentBinding {
    /**
     * This is replaced on every bind and kept after bind returns.
     */
    private var binding: TilePlaymakerModuleBinding? = null

    override fun bind(view: View) {
        binding = TilePlaymakerModuleBinding.bind(view)

        binding?.let { playmakerModuleBinding ->
            playmakerModuleBinding.heroHeadlineTextView?.text = item?.headline
            playmakerModuleBinding.itemLabel?.let { itemLabel ->
                itemLabel.text = item?.label?.uppercase(Locale.US)
                itemLabel.setTextColor(getLabelColor(item, view.context))
            }
            playmakerModuleBinding.text?.itemviewSummary?.text = item?.summary
            playmakerModuleBinding.relatedContentContainer.bind(item?.relatedContent?.filterNotNull())

            eyebrowDataProvider?.let {
                playmakerModuleBinding.eyebrowView.bind(it)
            }
            // The eyebrow is shown only when a provider exists, and it is bound before it becomes
            // visible.
            playmakerModuleBinding.eyebrowView.setGone(eyebrowDataProvider == null)

            val imageUrl = item?.let {
                it.getImageUrl(!isLargeLayout)
            }
            playmakerModuleBinding.itemviewIcon.setImage(imageUrl)

            // The listener is set even for a null item, and in that case it posts nothing.
            view.setOnClickListener {
                item?.let {
                    AppModule.eventBus.post(MainActivity.RouteContentItemEvent(it))
                }
            }
        }
    }

    /**
     * Checks run in priority order: an opinion item is always highlighted, the small layout then
     * uses playmaker_label, and otherwise ColorUtils picks a colour from the breaking flag.
     * Example: an opinion item that is also breaking, in the large layout, gets highlighted.
     */
    private fun getLabelColor(item: ContentItem?, context: Context): Int {
        val colorId = when {
            item?.opinion == true -> R.color.highlighted
            !isLargeLayout -> R.color.playmaker_label
            else -> ColorUtils.getHighlightedColor(item?.breaking == true)
        }
        return ContextCompat.getColor(context, colorId)
    }
}
