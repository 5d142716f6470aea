/*
 * Serves items and a count from a list. In circular mode the indices wrap, so the list repeats
 * endlessly.
 */
package com.cylara.adapters.core

import androidx.recyclerview.widget.RecyclerView

class BasicListCollector<T>(
    private var list: List<T> = emptyList(),
    private val circular: Boolean = false
) : Collector<T> {
    override lateinit var adapter: RecyclerView.Adapter<*>

    override fun getItem(position: Int): T =
        when {
            // The position wraps around the list, so with 3 items position 7 returns the item at
            // index 1.
            circular -> list[position % list.size]
            else -> list[position]
        }

    // A non-empty circular list reports an effectively endless count
    override fun getItemCount() =
        when {
            circular && list.isNotEmpty() -> Int.MAX_VALUE
            else -> list.size
        }
}
