/*
 * Holds optional text styling values, set directly or read from a style resource. The resource
 * constructor starts with every field null and fills only the attributes the style defines.
 */
package com.cylara.adapters.component

import android.graphics.Typeface

import androidx.annotation.StyleRes
import androidx.core.content.res.ResourcesCompat

import com.cylara.injection.AppModule

internal class TextStyle(
    typeface: Typeface? = null,
    color: Int? = null,
    backgroundColor: Int? = null,
    textSize: Float? = null
) {
    var typeface: Typeface? = typeface
        private set
    var color: Int? = color
    var backgroundColor: Int? = backgroundColor
    var textSize: Float? = textSize
        private set

    constructor(@StyleRes resourceId: Int) : this() {
        val attrs = intArrayOf(
            android.R.attr.textSize,
            android.R.attr.textColor,
            android.R.attr.background,
            android.R.attr.fontFamily
        )
        with(AppModule.context.obtainStyledAttributes(resourceId, attrs)) {
            try {
                // i is the position in attrs, which is what the TypedArray getters take. index
                // holds the attribute id that is matched below.
                for (i in attrs.indices) {
                    val index = attrs[i]
                    if (hasValue(i)) {
                        when (index) {
                            android.R.attr.textSize ->
                                textSize = getDimensionPixelSize(i, 0).toFloat()
                            android.R.attr.textColor ->
                                color = getColor(i, 0)
                            android.R.attr.background ->
                                backgroundColor = getColor(i, 0)
                            android.R.attr.fontFamily -> {
                                // If fontFamily is not a resource reference, -1 comes back and
                                // typeface stays null.
                                val fontId = getResourceId(i, -1)
                                if (fontId != -1) {
                                    typeface = ResourcesCompat.getFont(AppModule.context, fontId)
                                }
                            }
                        }
                    }
                }
            } finally {
                // Recycling in finally releases the TypedArray even if getFont throws.
                recycle()
            }
        }
    }
}
