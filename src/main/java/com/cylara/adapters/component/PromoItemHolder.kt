/*
 * Binds a ContentItem into one of three promo tile layouts for a RecyclerView. The sealed base
 * class holds the shared protected bind helpers, and each nested holder's bind calls a subset of
 * them against its own generated view binding. The large tile binds the label in overlay mode and
 * requests the non-1x1 image. The two medium tiles add publisher and summary text, and only the
 * one with an image requests the 1x1 image. Tapping any tile's root posts a routing event for that
 * item on the app event bus.
 */
package com.cylara.adapters.component

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cylara.activities.MainActivity
import com.cylara.databinding.TilePromoMediumModuleItemBinding
import com.cylara.databinding.TilePromoMediumNoImageModuleItemBinding
import com.cylara.databinding.TilePromoModuleLargeItemBinding
import com.cylara.image.NBCImageView
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.getImageUrl
import com.cylara.utils.setGoneIfNullOr
import com.cylara.utils.setTextOrGone
import com.cylara.views.EyebrowView
import com.cylara.views.getEyebrowDataProvider

sealed class PromoItemHolder(binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * setOnClickListener replaces any earlier listener, so a recycled holder only routes the item
     * from its latest bind, which the lambda captures.
     */
    protected fun bindClickListener(item: ContentItem, view: View) {
        view.setOnClickListener {
            AppModule.eventBus.post(MainActivity.RouteContentItemEvent(item))
        }
    }

    /**
     * The flag goes straight to getImageUrl; the large tile passes false and the medium image tile
     * passes true.
     */
    protected fun bindTease(item: ContentItem, teasePromoImageView: NBCImageView, useTease1x1: Boolean) {
        teasePromoImageView.setImage(item.getImageUrl(useTease1x1))
    }

    /**
     * Delegates to ComponentUtils; overlayImage is true only for the large tile, whose label sits
     * over the image.
     */
    protected fun bindLabel(
        item: ContentItem, itemviewLabel: TextView,
        overlayImage: Boolean,
    ) = ComponentUtils.bindLabel(item, itemviewLabel, overlayImage)

    protected fun bindHeadLine(item: ContentItem, itemviewText: TextView) {
        itemviewText.text = item.headline
    }

    /**
     * getPublisher is called with false; contentDescription is always assigned, whatever
     * setTextOrGone does with the text.
     */
    protected fun bindPublisher(item: ContentItem, publisherTextView: TextView) {
        val publisher = ComponentUtils.getPublisher(item, false)
        publisherTextView.setTextOrGone(publisher.text)
        publisherTextView.contentDescription = publisher.contentDescription
    }

    protected fun bindSummaryText(item: ContentItem, summaryTextView: TextView) {
        summaryTextView.setTextOrGone(item.summary)
    }

    /**
     * textBackgroundOverride stays null unless given and is handed to getEyebrowDataProvider; only
     * the no-image tile passes true, and bind receives the provider as it.
     */
    protected fun bindEyebrowView(item: ContentItem, mediaEyebrowView: EyebrowView, textBackgroundOverride: Boolean? = null) {
        val eyebrowData = item.getEyebrowDataProvider(textBackgroundOverride)
        mediaEyebrowView.setGoneIfNullOr(eyebrowData) {
            mediaEyebrowView.bind(it)
        }
    }

    /**
     * Large tile: headline, overlaid label, non-1x1 image and eyebrow, with no publisher or
     * summary.
     */
    class PromoLargeItemHolder(private val binding: TilePromoModuleLargeItemBinding) :
        PromoItemHolder(binding) {
        fun bind(item: ContentItem) {
            bindHeadLine(item, binding.promoHeadlineTextView)
            bindLabel(item, binding.labelPromoTextView, true)
            bindTease(item, binding.teasePromoImageView, false)
            bindEyebrowView(item, binding.eyebrowView)
            bindClickListener(item, binding.root)
        }
    }

    /**
     * Medium tile with image: label, headline, publisher, summary and a 1x1 image.
     */
    class PromoMediumItemHolder( private val binding: TilePromoMediumModuleItemBinding) :
        PromoItemHolder(binding) {
        fun bind(item: ContentItem) {
            bindLabel(item, binding.labelPromoTextView, false)
            bindHeadLine(item, binding.promoHeadlineTextView)
            bindPublisher(item, binding.publisherPromoTextView)
            bindSummaryText(item, binding.summaryTextView)
            bindTease(item, binding.teasePromoImageView, true)
            bindEyebrowView(item, binding.eyebrowView)
            bindClickListener(item, binding.root)
        }
    }

    /**
     * Same fields as the medium tile but with no image, and the eyebrow is forced to draw its text
     * background.
     */
    class PromoMediumNoImageItemHolder( private val binding: TilePromoMediumNoImageModuleItemBinding) :
        PromoItemHolder(binding) {
        fun bind(item: ContentItem) {
            bindLabel(item, binding.labelPromoTextView, false)
            bindHeadLine(item, binding.promoHeadlineTextView)
            bindPublisher(item, binding.publisherPromoTextView)
            bindSummaryText(item, binding.summaryTextView)
            bindEyebrowView(item, binding.eyebrowView, textBackgroundOverride = true)
            bindClickListener(item, binding.root)
        }
    }
}
