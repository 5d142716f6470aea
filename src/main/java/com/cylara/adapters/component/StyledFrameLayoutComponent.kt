/*
 * Sets an optional foreground drawable on a FrameLayout found by view id. A null drawable leaves
 * the current foreground as it is.
 */
package com.cylara.adapters.component

import android.graphics.drawable.Drawable
import android.widget.FrameLayout

import com.cylara.R

internal class StyledFrameLayoutComponent(
    private val foreground: Drawable? = null,
    viewId: Int = R.id.itemview_icon
) : Component<FrameLayout>(viewId, FrameLayout::class.java) {
    
    override fun onBind(view: FrameLayout) {
        foreground?.let {
            view.foreground = it
        }
    }
}
