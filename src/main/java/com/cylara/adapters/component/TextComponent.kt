/*
 * Binds nullable text into a TextView and mirrors it as the content description. With hideIfEmpty
 * set, null or empty text passes true to setGone; otherwise false is passed.
 */
package com.cylara.adapters.component

import android.widget.TextView

import androidx.annotation.IdRes

import com.cylara.R
import com.cylara.views.setGone

open class TextComponent(
    private val text: CharSequence?,
    private val hideIfEmpty: Boolean = false,
    @IdRes viewId: Int = R.id.itemview_text
) : Component<TextView>(viewId, TextView::class.java) {
    
    override fun onBind(view: TextView) {
        val textToHide = hideIfEmpty && text.isNullOrEmpty()
        view.setGone(textToHide)
        view.text = text
        view.contentDescription = text // for Accessibility label
    }
}
