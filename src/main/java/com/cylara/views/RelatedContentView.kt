/*
 * Fills a related-content row from a ContentItem. bind looks up the title, icon and opinion views
 * by id on each call, sets the headline, picks an icon drawable by the item's runtime type, and
 * tints the icon by whether the label marks the item as opinion.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.cylara.R
import com.cylara.image.NBCImageView
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Slideshow
import com.cylara.model.structures.Story
import com.cylara.model.structures.Video
import com.cylara.utils.ColorUtils

import java.util.Locale

/**
 * Shows a related ContentItem
 */
open class RelatedContentView(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {
    open fun bind(contentItem: ContentItem) {
        // A null label gives false, and the label is uppercased with Locale.US, so this only
        // matches if the opinion_text string resource is itself uppercase.
        val enableOpinionStyle = contentItem.label?.uppercase(Locale.US) == context.getString(R.string.opinion_text)
        val textColor = ColorUtils.getHighlightedColor(enableOpinionStyle)
        findViewById<AppCompatTextView>(R.id.title_text).text = contentItem.headline
        findViewById<NBCImageView>(R.id.icon_image).setImageResource(getIcon(contentItem))
        findViewById<NBCImageView>(R.id.icon_image).setColorFilter(ContextCompat.getColor(context, textColor))
        findViewById<AppCompatTextView>(R.id.opinion_text).setGone(!enableOpinionStyle)
    }

    /**
     * Story and any unmatched type both fall back to the bullet icon.
     */
    @DrawableRes
    private fun getIcon(content: ContentItem): Int = when (content) {
        is Video -> R.drawable.ic_video_related_content
        is Story -> R.drawable.ic_bullet
        is Slideshow -> R.drawable.ic_slide_show_related_content
        else -> R.drawable.ic_bullet
    }
}
