/*
 * Component that attaches a click callback to its view on bind and removes the listener on unbind,
 * so a recycled view does not keep the previous item's action.
 */
package com.cylara.adapters.component

import android.view.View

class ClickActionComponent(viewId: Int, private val click: (view: View) -> Unit) : ViewComponent(viewId) {
    override fun onBind(view: View) {
        view.setOnClickListener { click(view) }
    }

    override fun onUnbind(view: View) {
        view.setOnClickListener(null)
    }

}
