/*
 * Shared helpers that prepare the text and label styling for content tiles from a ContentItem.
 * getPublisher builds the visible publisher text, using either a plain string or colored spans,
 * and pairs it with a separate accessibility string. bindLabel sets the label's visibility, text
 * and styling. buildPublisherSpan colors the author and timestamp, taking colors from the
 * application-wide AppModule.context rather than the view's context.
 */
package com.cylara.adapters.component

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.utils.DateUtils
import com.cylara.utils.setPaddingSymmetric
import com.cylara.utils.setTextOrGone
import com.cylara.views.LabelStyle
import com.cylara.views.labelStyle
import com.cylara.views.setGone

object ComponentUtils {

    /**
     * Over an image the text is a plain "author / date" string. For example, author "A" with
     * showTimestamp true gives "A / " followed by the date. With a null author only the date is
     * used, and with neither value the text is empty. Otherwise the text is the colored span from
     * buildPublisherSpan.
     */
    fun getPublisher(item: ContentItem, overlayImage: Boolean): TextViewData = TextViewData(
            if (overlayImage) {
                var publisher = item.author
                if (item.showTimestamp == true) {
                    val date = DateUtils.getRelativeDateString(item.published, item.isUpdated)
                    publisher = if (publisher != null) "${publisher} / $date" else date
                }
                publisher.orEmpty()
            } else {
                buildPublisherSpan(item)
            },
            StringBuilder().apply {
                if (!item.author.isNullOrEmpty()) {
                    append(item.author)
                    append(",")
                }
                if (item.showTimestamp == true) append("${DateUtils.getRelativeDateString(item.published, item.isUpdated, false)}")
            }.toString()
    )

    fun bindLabel(item: ContentItem, itemviewLabel: TextView, overlayImage: Boolean) {
        // The label is shown only when showEyebrow or opinion is exactly true, so null flags hide
        // it. The early return skips all styling work for hidden labels.
        if (item.showEyebrow == true || item.opinion == true) itemviewLabel.setGone(false) else {
            itemviewLabel.setGone(true)
            return
        }

        // The five listed label codes are mapped to display text. Any other value, including null,
        // passes through unchanged.
        val label = when (item.label) {
            "LIVE" -> "EN VIVO"
            "DEVELOPING" -> "Noticias en desarollo"
            "BREAKING NEWS" -> "Última hora"
            "EXCLUSIVE" -> "Exclusiva"
            "SPECIAL REPORT" -> "Reportaje especial"
            else -> item.label
        }

        // These hold resource IDs, not resolved values. The when must assign all five in every
        // branch, so adding a LabelStyle value will not compile until it gets its own branch here.
        val labelTextColor: Int
        val labelTextSize: Int
        val labelHorizontalPadding: Int
        val labelVerticalPadding: Int
        val labelBackgroundResource: Int
        when (item.labelStyle()) {
            LabelStyle.HIGHLIGHT -> {
                labelTextColor = R.color.label
                labelTextSize = R.dimen.label_text_size
                labelHorizontalPadding = R.dimen.label_default_padding
                labelVerticalPadding = R.dimen.label_default_padding
                labelBackgroundResource = R.color.transparent
            }
            LabelStyle.RED -> {
                labelTextColor = android.R.color.white
                labelTextSize = R.dimen.label_highlighted_text_size
                labelHorizontalPadding = R.dimen.label_highlighted_horizontal_padding
                labelVerticalPadding = R.dimen.label_highlighted_vertical_padding
                labelBackgroundResource = R.drawable.breaking_rounded
            }
            LabelStyle.DEFAULT -> {
                // Only the DEFAULT style depends on overlayImage. White text is used over an image
                // and the label color is used otherwise.
                labelTextColor = if (overlayImage) android.R.color.white else R.color.label
                labelTextSize = R.dimen.label_text_size
                labelHorizontalPadding = R.dimen.label_default_padding
                labelVerticalPadding = R.dimen.label_default_padding
                labelBackgroundResource = R.color.transparent
            }
        }

        // The dimension resource is resolved to pixels, so the size is applied with
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        itemviewLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemviewLabel.context.resources.getDimension(labelTextSize))
        itemviewLabel.setPaddingSymmetric(labelHorizontalPadding, labelVerticalPadding)
        itemviewLabel.setTextColor(ContextCompat.getColor(itemviewLabel.context, labelTextColor))
        itemviewLabel.background = ContextCompat.getDrawable(itemviewLabel.context, labelBackgroundResource)
        itemviewLabel.setTextOrGone(label)
    }

    /**
     * The author span and the timestamp span each get their own color resource, and each span
     * covers the whole of its own string.
     */
    fun buildPublisherSpan(item: ContentItem): SpannableStringBuilder = SpannableStringBuilder().apply {
        item.author?.let {
            val author = SpannableString(it)
            author.setSpan(ForegroundColorSpan(ContextCompat.getColor(AppModule.context, R.color.publisher_span_author)), 0, author.length, 0)
            append(author)
        }
        if (item.showTimestamp == true) {
            // The separator is added only when something was already appended. A null or empty
            // author therefore yields the timestamp alone, with no leading " / ".
            if (length > 0) append(" / ")
            val timestamp = SpannableString(DateUtils.getRelativeDateString(item.published, item.isUpdated))
            timestamp.setSpan(ForegroundColorSpan(ContextCompat.getColor(AppModule.context, R.color.publisher_span_timestamp)), 0, timestamp.length, 0)
            append(timestamp)
        }
    }

    /**
     * Pairs the text to display with the content description that getPublisher builds separately.
     */
    class TextViewData(
            val text: CharSequence,
            val contentDescription: String
    )
}
