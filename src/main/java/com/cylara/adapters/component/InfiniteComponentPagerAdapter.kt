/*
 * Lets a ViewPager scroll without end over a finite component list. It reports Int.MAX_VALUE pages
 * and maps each pager position to a real item with a modulo. Created pages are kept under their
 * raw pager position, and each page's clicks go to one touch listener.
 */
package com.cylara.adapters.component

import android.view.View
import android.view.ViewGroup
import com.cylara.adapters.core.PagerCollector

open class InfiniteComponentPagerAdapter(
    collector: PagerCollector<ComponentItem>,
    private val inactiveAlpha: Float? = null
) : ComponentPagerAdapter(collector) {

    private var touchListener: ItemClickListener? = null

    /**
     * Returns the live map, not a copy. With 3 items, pager position 7 shows item 1 but is stored
     * under key 7.
     */
    val views: HashMap<Int, View?>
        get() = pageMap
    private val pageMap = HashMap<Int, View?>()

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val view = super.instantiateItem(container, position % collector.getItemCount())
        pageMap[position] = view
        // The listener receives the raw pager position, not the item index.
        view.setOnClickListener {
            touchListener?.onItemTouched(it, position)
        }
        // Every newly created page starts at inactiveAlpha when it is set.
        if (inactiveAlpha != null)
            view.alpha = inactiveAlpha
        return view as View
    }

    override fun destroyItem(collection: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(collection, position % collector.getItemCount(), obj)
        // Removes the page by the same raw position that instantiateItem used as its key.
        pageMap.remove(position)
    }

    fun setItemTouchListener(tl: ItemClickListener) {
        touchListener = tl
    }

    interface ItemClickListener {
        fun onItemTouched(item: View, position: Int)
    }

    // Practically endless page count so the pager can keep scrolling
    override fun getCount() = if (collector.getItemCount() == 0) 0 else Int.MAX_VALUE
}
