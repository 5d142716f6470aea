package com.cylara.adapters.component

import android.view.View

/**
 * Custom Component binding interface for a Component item.
 */
interface ComponentBinding {
    /**
     * Bind a view to pour DATA in the UI
     *
     * @param view the UI inflated view
     */
    fun bind(view: View)
}
