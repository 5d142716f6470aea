/*
 * A ViewPager adapter that takes the page count and items from a collector and lets the presenter
 * create and remove page views. The returned view serves as the page key, hence the identity
 * check.
 */
package com.cylara.adapters.core

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

open class CorePagerAdapter<T>(
    private val presenter: PagerPresenter<T>,
    protected val collector: PagerCollector<T>
) : PagerAdapter()
{
    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun getCount() = collector.getItemCount()

    override fun instantiateItem(container: ViewGroup, position: Int): View =
        presenter.instantiate(container, collector.getItem(position))

    override fun destroyItem(collection: ViewGroup, position: Int, obj: Any) =
        presenter.destroyItem(collection, obj)
}
