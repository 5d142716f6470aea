/*
 * Pages slideshow items through the shared component pager machinery, then tags each page with its
 * position and shows or hides its caption after the base adapter has inflated and bound it.
 */
package com.cylara.adapters

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.cylara.R
import com.cylara.adapters.component.ComponentItem
import com.cylara.adapters.component.ComponentPagerPresenter
import com.cylara.adapters.core.CorePagerAdapter
import com.cylara.adapters.core.PagerCollector
import com.cylara.databinding.SlideshowItemBinding

class SlideShowAdapter(collector: PagerCollector<ComponentItem>, private var showText: Boolean) :
    CorePagerAdapter<ComponentItem>(ComponentPagerPresenter(), collector) {

    /**
     * Only stores the flag, so pages already attached keep their caption visibility until they are
     * instantiated again.
     */
    fun setShowText(showText: Boolean) {
        this.showText = showText
    }

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        return super.instantiateItem(container, position).also {
            // The activity finds the current page by its position tag (caption expand/collapse).
            it.tag = position
            // The title page has no caption scroll view.
            if (it.id == R.id.slideshow_item) with(SlideshowItemBinding.bind(it)) {
                scrollView.isVisible = showText
            }
        }
    }
}
