/*
 * Resolves each component's subview inside one inflated item view and runs its bind and unbind
 * against that view. Lookups are cached per id, misses included, so findViewById runs at most once
 * per id, and unbind reuses the list from the last bindComponents call.
 */
package com.cylara.adapters.component

import android.annotation.SuppressLint
import android.util.SparseArray
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.cylara.instrumentation.NBCLog

/**
 * Handle the binding of all [Component] in a [ComponentItem]
 * @see ComponentItem
 */
class ComponentBinder(
    private val parentView: View,
    @LayoutRes private val viewType: Int
) {
    private var boundComponents: List<Component<*>>? = null

    @SuppressLint("UseSparseArrays")
    private val cachedViews: SparseArray<View?> = SparseArray(4)

    /**
     * The result of [View#findViewById] is cached, missing subviews included
     */
    private fun getView(@IdRes id: Int, optional: Boolean = false): View? = when {
        // Id 0 means the item root view itself.
        id == 0 -> parentView
        // indexOfKey is checked rather than get alone, so that a cached null still counts as a hit
        // and is not looked up again.
        cachedViews.indexOfKey(id) >= 0 -> cachedViews.get(id)
        else -> parentView.findViewById<View?>(id).also {
            if (it == null && !optional) {
                NBCLog.w(
                    "ComponentAdapter",
                    "ComponentViewHolder for $viewType ${Integer.toHexString(0)} no subview found in $parentView for id $id"
                )
            }
            cachedViews.put(id, it)
        }
    }

    /**
     * Bind all [Component] to the subview
     */
    fun bindComponents(components: List<Component<*>>) {
        components.forEach {
            val v = getView(it.viewId)
            // A component whose subview is missing is skipped without binding. Calling unbind
            // before any bind does nothing.
            if (v != null) it.bind(v)
        }
        boundComponents = components
    }

    /**
     * Call [Component#unbind] for all [Component]
     */
    fun unbind() {
        boundComponents?.forEach { component ->
            val v = getView(component.viewId)
            if (v != null) component.unbind(v)
        }
    }
}
