package com.cylara.adapters.component

/** Told which row of a list was tapped; the adapter that owns the list decides what to open. */
interface OnItemClickListener {
    fun itemClicked(position: Int)
}
