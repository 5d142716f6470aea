/*
 * After the base TextComponent bind sets the text and visibility, each non-null TextStyle field is
 * applied to the view. Null fields keep the view's current value.
 */
package com.cylara.adapters.component

import android.util.TypedValue
import android.widget.TextView

import com.cylara.R

internal class StyledTextComponent(
    text: CharSequence?,
    hideIfEmpty: Boolean = false,
    private val style: TextStyle?,
    viewId: Int = R.id.itemview_text
) : TextComponent(text, hideIfEmpty, viewId) {
    
    override fun onBind(view: TextView) {
        super.onBind(view)
        style?.apply {
            color?.let { view.setTextColor(it) }
            backgroundColor?.let { view.setBackgroundColor(it) }
            // The size is in pixels, matching how TextStyle reads it.
            textSize?.let { view.setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
            typeface?.let { view.typeface = it }
        }
    }
}
