package com.cylara.adapters.core

import androidx.recyclerview.widget.RecyclerView

/**
 * A collector is used to present items to the generic adapter: it holds the data, and the
 * adapter that shows it is handed to it so it can notify changes.
 */
interface Collector<T> {
    var adapter: RecyclerView.Adapter<*>

    fun getItem(position: Int): T

    fun getItemCount(): Int
}
