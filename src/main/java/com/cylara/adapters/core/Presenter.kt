/*
 * Defines the view side of CoreAdapter: view types, ids, holder creation, binding and detach for
 * items.
 */
package com.cylara.adapters.core

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * A presenter is a helper class for creating and binding ViewHolders to data items.
 */
interface Presenter<T, VH: RecyclerView.ViewHolder> {

    /**
     * CoreAdapter inflates the returned value as a layout resource, so it must be a layout id.
     */
    fun getViewType(item: T): Int

    fun getItemId(item: T): Long

    /**
     * Creates a view holder for a view
     * @return A ViewHolder for the view
     */
    fun createViewHolder(parent: View, viewType: Int): VH

    /**
     * Binds the data model to the view held by the ViewHolder.
     */
    fun present(item: T, holder: VH)

    fun detach(holder: VH)
}
