/*
 * Builds a marquee module row whose layout depends on the item count. Exactly one item selects the
 * single layout; any other count, including null items, selects the multiple layout with a pager
 * and page dots. Binding sets headlines, accessibility text and click handlers that post marquee
 * events on the app event bus. The close buttons in both layouts post a close event.
 */
package com.cylara.adapters.component

import android.view.View
import com.cylara.R
import com.cylara.adapters.MultipleMarqueeAdapter
import com.cylara.databinding.MarqueeMultipleBinding
import com.cylara.databinding.MarqueeSingleBinding
import com.cylara.fragments.BaseFrontFragment
import com.cylara.injection.AppModule
import com.cylara.model.modules.Marquee
import com.cylara.utils.adjustViewForScreenCutout

class MarqueeHolder(
    private val marquee: Marquee,
    private val hasCutout: Boolean,
    private val moduleComponents: ArrayList<Any>,
    private val moduleIndex: Int
) : ComponentItem(
    marquee.items?.hashCode()?.toLong() ?: 0L,
    0L,
    if (marquee.items?.size == 1) R.layout.marquee_single else R.layout.marquee_multiple
), ComponentBinding {

    /**
     * Uses the same test as the layout picked in the constructor, so the binding class matches the
     * inflated layout; for example, size 1 gives SINGLE and marquee_single.
     */
    private val type: MarqueeType =
        if (marquee.items?.size == 1) MarqueeType.SINGLE else MarqueeType.MULTIPLE

    enum class MarqueeType {
        SINGLE,
        MULTIPLE
    }

    override fun bind(view: View) {
        // The view is shifted for a cutout only when hasCutout is set, and its existing padding is
        // not replaced.
        if (hasCutout) adjustViewForScreenCutout(view, replacePadding = false)
        bindData(view)
    }

    private fun bindData(view: View) {
        when (type) {
            MarqueeType.SINGLE -> {
                val binding = MarqueeSingleBinding.bind(view)

                // When the first item is missing or null, no text or row click is set, but the
                // close button below is still wired.
                marquee.items?.firstOrNull()?.let { marqueeItem ->
                    binding.marqueeTextItem.itemviewText.text = marqueeItem.headline
                    // For a video item the localized video label is prefixed to the headline in
                    // the content description; otherwise the headline is used alone.
                    val videoLabel = if (marqueeItem.video == null) {
                        ""
                    } else AppModule.context.getString(R.string.accessibility_label_video)
                    binding.marqueeTextItem.itemviewText.contentDescription = "$videoLabel${marqueeItem.headline}"

                    binding.root.setOnClickListener {
                        AppModule.eventBus.post(BaseFrontFragment.MarqueeItemEvent(marqueeItem))
                    }
                }

                binding.close.root.setOnClickListener {
                    closeMarquee()
                }
            }
            MarqueeType.MULTIPLE -> {
                val binding = MarqueeMultipleBinding.bind(view)

                // Null entries are dropped before paging, so the page count equals the number of
                // non-null items.
                val marqueeItems = marquee.items?.filterNotNull()

                val adapter = marqueeItems?.let {
                    MultipleMarqueeAdapter(it) {
                        // The pager's current page is read when the click happens, not when the
                        // adapter is built.
                        AppModule.eventBus.post(BaseFrontFragment.MarqueeItemEvent(it[binding.itemviewGalleryPager.currentItem]))
                    }
                }

                binding.itemviewGalleryPager.adapter = adapter

                // A null adapter (marquee.items is null) counts as no pages; dots are hidden
                // for fewer than two pages.
                if ((adapter?.getCount() ?: 0) < 2) binding.pageDots.visibility = View.GONE

                // The pager is attached to the dots even when they were just hidden.
                binding.pageDots.setupWithViewPager(binding.itemviewGalleryPager, true)
                binding.close.root.setOnClickListener {
                    closeMarquee()
                }

                // The accessibility text includes the page count, which is 0 when items is null.
                binding.root.contentDescription =
                    AppModule.context.getString(R.string.accessibility_label_multiple_marquee_module, adapter?.getCount() ?: 0)
            }
        }
    }

    /**
     * The close event is built only when the marquee id is non-null, and it carries the module
     * index and the component list with it.
     */
    private fun closeMarquee() = AppModule.eventBus.post(marquee.id?.let { BaseFrontFragment.MarqueeCloseEvent(it, moduleIndex, moduleComponents) })
}
