/*
 * Abstract horizontal layout that inflates a caller-chosen layout into itself and fills it from an
 * EyebrowDataProvider: the eyebrow text, with optional color, background, typeface and size, plus
 * an optional content-type icon. Inflation happens during construction, so the views that bind
 * looks up by id, eyebrow_text and eyebrow_content_type, exist before any bind call.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.cylara.R

/**
 * Default implementation for an eyebrow which displays some text and a content type icon
 */

abstract class BaseEyebrowView(
        context: Context,
        attributeSet: AttributeSet?,
        private val viewId: Int = 0)
    : LinearLayout(context, attributeSet) {

    /**
     * Set from XML; when true, bind hides the text even if the provider supplies some.
     */
    private var shortEyebrow = false

    init {
        attributeSet?.let {
            val styledAttributes = context.obtainStyledAttributes(it, R.styleable.BaseEyebrowView)
            // Index 0 is the first attribute in the BaseEyebrowView styleable; if that attribute
            // is absent it defaults to false.
            shortEyebrow = styledAttributes.getBoolean(0, false)
            styledAttributes.recycle()
        }

        // viewId is the layout resource; inflating it with this as root makes its children
        // findable in bind.
        inflate(context, viewId, this)
    }

    fun bind(dataProvider: EyebrowDataProvider) {
        // The text is hidden when empty or when shortEyebrow is set, yet it is still assigned on
        // the next line.
        findViewById<AppCompatTextView>(R.id.eyebrow_text).setGone(dataProvider.eyebrowText.isEmpty() || shortEyebrow)
        findViewById<AppCompatTextView>(R.id.eyebrow_text).text = dataProvider.eyebrowText

        dataProvider.textStyle.backgroundColor?.let {
            findViewById<AppCompatTextView>(R.id.eyebrow_text).setBackgroundColor(it)
        }
        dataProvider.textStyle.color?.let {
            findViewById<AppCompatTextView>(R.id.eyebrow_text).setTextColor(it)
        }
        dataProvider.textStyle.typeface?.let{
            findViewById<AppCompatTextView>(R.id.eyebrow_text).typeface = it
        }
        dataProvider.textStyle.textSize?.let {
            findViewById<AppCompatTextView>(R.id.eyebrow_text).setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat())
        }

        findViewById<ImageView>(R.id.eyebrow_content_type).setGone(dataProvider.iconResource == null)
        dataProvider.iconResource?.let {
            findViewById<ImageView>(R.id.eyebrow_content_type).setImageResource(it)
        }
        dataProvider.iconColorResource?.let {
            findViewById<ImageView>(R.id.eyebrow_content_type).setBackgroundColor(it)
        }
    }
}
