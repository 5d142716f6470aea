/*
 * An adapter base that requires position-based item lookup from subclasses.
 */
package com.cylara.adapters.core

import androidx.recyclerview.widget.RecyclerView

abstract class BasicAdapter<VH : RecyclerView.ViewHolder, T> : RecyclerView.Adapter<VH>() {
    abstract fun getItem(position: Int): Any?
}
