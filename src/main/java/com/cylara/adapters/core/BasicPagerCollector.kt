package com.cylara.adapters.core

/** The pages of a pager, from a fixed list. */
class BasicPagerCollector<T>(private val list: List<T>) : PagerCollector<T> {
    override fun getItem(position: Int): T = list[position]

    override fun getItemCount(): Int = list.size
}
