package com.cylara.adapters.component

import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/** The holder of a ComponentItem's view; its binder binds the item's components to the subviews. */
class ComponentViewHolder(itemView: View, @LayoutRes viewType: Int) : RecyclerView.ViewHolder(itemView) {
    val binder = ComponentBinder(itemView, viewType)
}
