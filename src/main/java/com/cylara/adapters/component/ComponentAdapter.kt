/*
 * Feeds component items to the core recycler adapter through a presenter built with the given
 * configurator. It forwards resume, pause and destroy to every item the collector holds at the
 * time of the call, in index order.
 */
package com.cylara.adapters.component

import androidx.annotation.AnimRes
import com.cylara.adapters.core.Collector
import com.cylara.adapters.core.CoreAdapter

/**
 * Adapter for a collection of [ComponentItem]
 */
open class ComponentAdapter(
    val collector: Collector<ComponentItem>,
    configurator: (ComponentViewHolder) -> Unit = {},
    @AnimRes animRes: Int? = null
) : CoreAdapter<ComponentItem, ComponentViewHolder>(
    ComponentPresenter(configurator), collector, animRes
) {

    // The cast assumes that every item in the collector is a ComponentItem.
    fun resume() {
        for (index in 0 until collector.getItemCount()) {
            (collector.getItem(index) as ComponentItem).resume()
        }
    }

    fun pause() {
        for (index in 0 until collector.getItemCount()) {
            (collector.getItem(index) as ComponentItem).pause()
        }
    }

    fun destroy() {
        for (index in 0 until collector.getItemCount()) {
            (collector.getItem(index) as ComponentItem).destroy()
        }
    }
}
