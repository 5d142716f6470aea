/*
 * Binds a ContentItem into one of four RecyclerView tile layouts. Each nested holder takes its own
 * views from its view binding and passes them to the shared bindTile. A view that a layout lacks
 * is passed as null, and the matching setter then skips it. The isLede flag only changes which
 * image URL the tease asks for. bindTile fills every part of the tile in turn and makes the whole
 * tile post a routing event on the app event bus when tapped.
 */
package com.cylara.adapters.component

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.databinding.TileContentItemBinding
import com.cylara.databinding.TileContentItemNoTeaseBinding
import com.cylara.databinding.TileLedeItemBinding
import com.cylara.databinding.TileLedeItemNoTeaseBinding
import com.cylara.image.NBCImageView
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Video
import com.cylara.model.structures.getImageUrl
import com.cylara.utils.setTextOrGone
import com.cylara.views.EyebrowDataProvider
import com.cylara.views.EyebrowView
import com.cylara.views.RelatedContentItemView
import com.cylara.views.setGone
import com.cylara.views.shouldBeHighlighted
import java.util.Locale

/**
 * The private constructor means only the nested holders below can extend this class.
 */
sealed class SectionItemHolder private constructor(binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * This standard tile uses the secondary headline style and has both an eyebrow and a tease
     * image, so no part is skipped except what the item itself lacks.
     */
    class ContentItemHolder(private val binding: TileContentItemBinding) : SectionItemHolder(binding) {
        fun bind(item: ContentItem) {
            binding.apply {
                bindTile(
                    item,
                    root,
                    secondaryHeadlineTextView,
                    labelTextView,
                    publisherTextView,
                    summaryTextView,
                    eyebrowView,
                    teaseImageView,
                    relatedContentView,
                    false
                )
            }
        }
    }

    /**
     * This layout has no eyebrow or tease image, so both are passed as null and those steps do
     * nothing.
     */
    class ContentItemNoTeaseHolder(private val binding: TileContentItemNoTeaseBinding) : SectionItemHolder(binding) {
        fun bind(item: ContentItem) {
            binding.apply {
                bindTile(
                    item,
                    root,
                    headlineTextView,
                    labelTextView,
                    publisherTextView,
                    summaryTextView,
                    null,
                    null,
                    relatedContentView,
                    false
                )
            }
        }
    }

    class LedeItemNoTeaseHolder(private val binding: TileLedeItemNoTeaseBinding) : SectionItemHolder(binding) {
        fun bind(item: ContentItem) {
            binding.apply {
                bindTile(
                    item,
                    root,
                    headlineTextView,
                    labelTextView,
                    publisherTextView,
                    summaryTextView,
                    null,
                    null,
                    relatedContentView,
                    true
                )
            }
        }
    }

    /**
     * The lede layout has no label view, so the label is never shown here even if the item has
     * one.
     */
    class LedeItemHolder(private val binding: TileLedeItemBinding) : SectionItemHolder(binding) {
        fun bind(item: ContentItem) {
            binding.apply {
                bindTile(
                    item,
                    root,
                    primaryHeadlineTextView,
                    null,
                    publisherTextView,
                    summaryTextView,
                    eyebrowView,
                    teaseImageView,
                    relatedContentView,
                    true
                )
            }
        }
    }

    /**
     * Passing null for a nullable view turns its step into a no-op. Through Unit.apply the call
     * always evaluates to Unit.
     */
    fun bindTile(
        item: ContentItem,
        view: View,
        headlineView: TextView?,
        labelView: TextView?,
        publisherView: TextView,
        summaryView: TextView?,
        eyebrowView: EyebrowView?,
        teaseView: NBCImageView?,
        relatedContentView: RelatedContentItemView,
        isLede: Boolean
    ) = Unit.apply {
        headlineView?.text = item.headline
        // The accessibility type is joined straight onto the headline with no separator, so screen
        // readers read the two as one string.
        headlineView?.contentDescription = item.accessibilityType + item.headline
            setEyebrow(item, eyebrowView)
        setLabel(item, labelView)
        setTease(item, isLede, teaseView)
        setPublisher(item, publisherView)
        setSummary(item, summaryView)
        setRelatedContent(item, relatedContentView)

        // The listener is set again on every bind, so a recycled view routes to the item it now
        // shows rather than the one it held before.
        view.setOnClickListener {
            AppModule.eventBus.post(MainActivity.RouteContentItemEvent(item))
        }
    }

    private fun setLabel(item: ContentItem, view: TextView?) {
        if (view == null)
            return

        // Locale.US keeps the uppercasing the same on every device locale. bindLabel can still
        // restyle the view after this.
        view.text = item.label?.uppercase(Locale.US)
        ComponentUtils.bindLabel(item, view, false)
        view.setGone(item.label.isNullOrEmpty())
    }

    private fun setTease(item: ContentItem, isLede: Boolean, view: NBCImageView?) {
        if (view == null)
            return

        // The flag is true only when the resource isLargeLayout is false and the tile is not a
        // lede. For example, a non-lede tile on a layout without isLargeLayout passes true, and a
        // lede tile passes false on any layout.
        var imageUrl = item.getImageUrl(!view.context.resources.getBoolean(R.bool.isLargeLayout) && !isLede)
        view.setImage(imageUrl)
    }

    private fun setPublisher(item: ContentItem, view: TextView) {
        view.setTextOrGone(ComponentUtils.buildPublisherSpan(item))
    }

    private fun setSummary(item: ContentItem, view: TextView?) {
        // A null or empty summary hides the view.
        view?.text = item.summary
        view?.setGone(item.summary.isNullOrEmpty())
    }

    private fun setEyebrow(item: ContentItem, view: EyebrowView?) {
        view?.bind(EyebrowDataProvider.Builder(item).apply {
            // The when checks in order, so a live Video gets RED even if it would also be
            // highlighted.
            eyebrowStyle = (when {
                (item as? Video)?.isLive == true -> EyebrowDataProvider.MediaEyebrowStyle.RED
                item.shouldBeHighlighted() -> EyebrowDataProvider.MediaEyebrowStyle.HIGHLIGHT
                else -> EyebrowDataProvider.MediaEyebrowStyle.DEFAULT
            })
        }.build())
    }

    private fun setRelatedContent(item: ContentItem, relatedContentView: RelatedContentItemView) {
        // Only the first related item is shown. A null list, an empty list or a null first entry
        // all hide the view below.
        val relatedContent = item.relatedContent?.firstOrNull()
        if (relatedContent != null) {
            relatedContentView.bind(relatedContent)
            relatedContentView.setOnClickListener {
                AppModule.eventBus.post(MainActivity.RouteContentItemEvent(relatedContent))
            }
        }
        relatedContentView.setGone(relatedContent == null)
    }
}
