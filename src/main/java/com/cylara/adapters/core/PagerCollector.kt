/*
 * Supplies a pager's item count and the item at each page position.
 */
package com.cylara.adapters.core

/**
 * A collector is used to present items to the generic adapter. This protect the data
 * and data manipulation layer from directly touching the adapter.
 */
interface PagerCollector<T> {

    fun getItem(position: Int): T

    fun getItemCount(): Int

}
