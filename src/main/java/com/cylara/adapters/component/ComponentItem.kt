package com.cylara.adapters.component

import androidx.annotation.LayoutRes

/**
 * Default component item.
 * This should be used in adapters so that each item has an associated view holder.
 *
 * @param id unique id for this component. [RecyclerView.Adapter.getItemId]
 * @param order an order value to sort components
 * @param viewType layout id to inflate for this item. [RecyclerView.Adapter.getItemViewType]
 * @param components List of [Component] for this item, each one will handle his own binding.
 */
open class ComponentItem(
    val id: Long,
    private val order: Long,
    @LayoutRes val viewType: Int,
    val components: List<Component<*>> = emptyList()
) : Comparable<ComponentItem> {

    init {
        // 0 is never a valid layout resource, and a 0 viewType would fail later at inflation.
        if (viewType == 0) throw RuntimeException("You must pass an inflatable layout id as viewType")
    }

    /**
     * The Long order values are compared directly, so any two orders sort correctly.
     */
    override fun compareTo(other: ComponentItem): Int = order.compareTo(other.order)

    open fun resume() {
        components.forEach {
            if (it is LifeCycleComponent) {
                it.resume()
            }
        }
    }

    open fun pause() {
        components.forEach {
            if (it is LifeCycleComponent) {
                it.pause()
            }
        }
    }

    open fun destroy() {
        components.forEach {
            if (it is LifeCycleComponent) {
                it.destroy()
            }
        }
    }
}
