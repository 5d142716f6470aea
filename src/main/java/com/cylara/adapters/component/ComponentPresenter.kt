/*
 * Adapts ComponentItem values to ComponentViewHolder for the core Presenter contract. Holders are
 * created and then configured; each bind either lets a self-binding item fill the raw item view or
 * routes the item's components through the holder's binder, and detach unbinds that binder.
 */
package com.cylara.adapters.component

import android.view.View
import com.cylara.adapters.core.Presenter

class ComponentPresenter(private val configurator: (holder: ComponentViewHolder) -> Unit) : Presenter<ComponentItem, ComponentViewHolder> {

    override fun getItemId(item: ComponentItem): Long = item.id

    override fun present(item: ComponentItem, holder: ComponentViewHolder) = when (item) {
        // Items that bind themselves get the raw item view; all others go through the component binder
        is ComponentBinding -> item.bind(holder.itemView)
        else -> holder.binder.bindComponents(item.components)
    }

    override fun detach(holder: ComponentViewHolder) = holder.binder.unbind()

    override fun getViewType(item: ComponentItem) = item.viewType

    /**
     * The configurator runs on every new holder before it is returned, so any setup it does is
     * already in place for the first present call on that holder.
     */
    override fun createViewHolder(parent: View, viewType: Int): ComponentViewHolder {
        val holder = ComponentViewHolder(parent, viewType)
        configurator(holder)
        return holder
    }
}
