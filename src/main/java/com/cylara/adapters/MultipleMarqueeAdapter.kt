/*
 * Feeds a ViewPager one inflated headline view per marquee item. That root view is both the page
 * and its key: instantiateItem adds and returns it, isViewFromObject matches it by identity, and
 * destroyItem removes it.
 */
package com.cylara.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.cylara.R
import com.cylara.databinding.MarqueeTextItemBinding
import com.cylara.injection.AppModule
import com.cylara.model.modules.MarqueeItem

/** The pages of a marquee with several items: one headline per page; a tap calls onClick. */
class MultipleMarqueeAdapter(
    private val items: List<MarqueeItem>,
    private val onClick: () -> Unit
) : PagerAdapter() {

    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position]
        val binding = MarqueeTextItemBinding.inflate(LayoutInflater.from(container.context), container, false)
        binding.itemviewText.text = item.headline
        // Items with a video get the video label before the headline in the spoken description;
        // others get just the headline.
        val videoLabel = if (item.video == null) "" else AppModule.context.getString(R.string.accessibility_label_video)
        binding.itemviewText.contentDescription = "$videoLabel${item.headline}"
        binding.root.setOnClickListener { onClick() }
        // The PagerAdapter contract has instantiateItem attach the page to the container itself
        // before returning its key.
        container.addView(binding.root)
        return binding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
