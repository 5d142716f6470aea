/*
 * Binds a hero module's content item into one of four hero tile layouts, chosen by the layout
 * resource id. The matching generated view binding supplies that layout's views to a shared bind
 * routine. That routine fills the headline, tease image, label, media eyebrow, summary, publisher,
 * related content and click routing. Labels and publisher text come from ComponentUtils, and
 * clicks post a RouteContentItemEvent on the application event bus.
 */
package com.cylara.adapters.component

import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.databinding.TileHeroModuleBinding
import com.cylara.databinding.TileHeroModuleImageAboveBinding
import com.cylara.databinding.TileHeroModuleImageBelowBinding
import com.cylara.databinding.TileHeroModuleNoImageBinding
import com.cylara.image.NBCImageView
import com.cylara.injection.AppModule
import com.cylara.model.modules.HeroModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.getImageUrl
import com.cylara.utils.setGoneIfNullOr
import com.cylara.utils.setTextOrGone
import com.cylara.views.EyebrowView
import com.cylara.views.RelatedContentContainer
import com.cylara.views.getEyebrowDataProvider
import com.cylara.views.setGone

/**
 * The item id comes from the content item's hashCode, so a null item yields 0 through Kotlin's
 * nullable hashCode. The layout id is also passed as the view type.
 */
class HeroHolder(private val module: HeroModule, @LayoutRes private val viewId: Int) :
        ComponentItem(module.item.hashCode().toLong(), 0L, viewId), ComponentBinding {

    override fun bind(view: View) {
        val item = module.item
        // A missing item hides the whole tile. The else branch makes it visible again, because a
        // reused view may have been hidden by an earlier bind.
        if (item == null) {
            view.setGone(true)
            return
        } else view.setGone(false)

        // Only the default layout overlays text on the image. It passes no summary view and
        // requests the 1x1 tease, and its overlay flag is true only on non-large layouts. An
        // unmatched viewId leaves the view visible but unbound.
        if (viewId == R.layout.tile_hero_module) TileHeroModuleBinding.bind(view).run {
            bind(item, root, heroHeadlineTextView, labelTextView, !isLargeLayout, null, relatedContentContainer, eyebrowView, useTease1x1 = true, teaseView = teaseImageView, publisherTextView = publisherTextView)
        } else if (viewId == R.layout.tile_hero_module_no_image) TileHeroModuleNoImageBinding.bind(view).run {
            // The no-image layout passes no tease view and forces the eyebrow text background
            // override on.
            bind(item, root, heroHeadlineTextView, labelTextView, false, summaryTextView, relatedContentContainer, eyebrowView, eyebrowTextBackgroundOverride = true, publisherTextView = publisherTextView)
        } else if (viewId == R.layout.tile_hero_module_image_above) TileHeroModuleImageAboveBinding.bind(view).run {
            bind(item, root, heroHeadlineTextView, labelTextView, false, summaryTextView, relatedContentContainer, eyebrowView, teaseView = teaseImageView, publisherTextView = publisherTextView)
        } else if (viewId == R.layout.tile_hero_module_image_below) TileHeroModuleImageBelowBinding.bind(view).run {
            bind(item, root, heroHeadlineTextView, labelTextView, false, summaryTextView, relatedContentContainer, eyebrowView, teaseView = teaseImageView, publisherTextView = publisherTextView)
        }
    }

    /**
     * Steps run in a fixed order over the views that the caller supplies. A null dekView or
     * teaseView makes that step do nothing, while the other views are always bound.
     */
    private fun bind(item: ContentItem, root: View, headlineView: TextView, eyebrowLabelView: TextView, overlayImage: Boolean, dekView: TextView?, relatedContentContainer: RelatedContentContainer,
                     mediaEyebrowView: EyebrowView, eyebrowTextBackgroundOverride: Boolean = false, teaseView: NBCImageView? = null, publisherTextView: TextView, useTease1x1: Boolean = false) {
        bindHeadline(item, headlineView)
        bindTease(item, teaseView, useTease1x1)
        bindEyebrowLabel(item, eyebrowLabelView, overlayImage)
        bindMediaEyebrow(item, mediaEyebrowView, eyebrowTextBackgroundOverride)
        bindDek(item.summary, dekView)
        bindPublisher(item, publisherTextView, overlayImage)
        bindRelatedContent(item.relatedContent, relatedContentContainer)
        // The listener captures this bind's item, so tapping a reused view routes to whatever item
        // it was bound to most recently.
        bindClickListener(root, View.OnClickListener { AppModule.eventBus.post(MainActivity.RouteContentItemEvent(item)) })
    }

    private fun bindHeadline(item: ContentItem, headlineView: TextView) {
        headlineView.text = item.headline
    }

    private fun bindTease(item: ContentItem, teaseView: NBCImageView?, useTease1x1: Boolean) {
        teaseView ?: return

        // The 1x1 image is requested only when the caller asks for it and the layout is not large.
        // For example, useTease1x1 true on a large layout still uses the standard image.
        teaseView.setImage(item.getImageUrl(!isLargeLayout && useTease1x1))
    }

    private fun bindEyebrowLabel(item: ContentItem, eyebrowLabelView: TextView, overlayImage: Boolean) {
        ComponentUtils.bindLabel(item, eyebrowLabelView, overlayImage)
    }

    private fun bindMediaEyebrow(item: ContentItem, mediaEyebrowView: EyebrowView, eyebrowTextBackgroundOverride: Boolean) {
        // setGoneIfNullOr decides visibility from the provider, and the lambda binds the eyebrow
        // with that provider.
        mediaEyebrowView.setGoneIfNullOr(item.getEyebrowDataProvider(eyebrowTextBackgroundOverride)) {
            mediaEyebrowView.bind(it)
        }
    }

    private fun bindDek(dek: String?, dekView: TextView?) {
        dekView?.setTextOrGone(dek)
    }

    private fun bindPublisher(item: ContentItem, publisherTextView: TextView, overlayImage: Boolean) {
        val publisher = ComponentUtils.getPublisher(item, overlayImage)
        publisherTextView.setTextOrGone(publisher.text)
        publisherTextView.contentDescription = publisher.contentDescription
    }

    private fun bindRelatedContent(relatedContent: List<ContentItem?>?, relatedContentContainer: RelatedContentContainer) {
        // Null entries are removed before binding, and a null list is passed through as null.
        relatedContentContainer.bind(relatedContent?.filterNotNull())
    }

    private fun bindClickListener(view: View, onClick: View.OnClickListener) {
        view.setOnClickListener(onClick)
    }

    /**
     * Read once from application resources when the holder is constructed. It is then reused for
     * the overlay flag and for choosing the tease image.
     */
    private val isLargeLayout = AppModule.context.resources.getBoolean(R.bool.isLargeLayout)

}
