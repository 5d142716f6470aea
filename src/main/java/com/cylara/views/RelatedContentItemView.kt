/*
 * Renders one related content row from a ContentItem. The headline gets a small coloured label for
 * opinion or live items, and the icon, picked by content type, is tinted with that same colour.
 * The row also gets a spoken description that joins the type, the label and the headline. bind
 * calls each helper once, and every helper works only from the item and the view's context.
 */
package com.cylara.views

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ScaleXSpan
import android.text.style.TypefaceSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.cylara.R
import com.cylara.databinding.RelatedContentItemBinding
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Slideshow
import com.cylara.model.structures.Story
import com.cylara.model.structures.Video
import com.cylara.utils.ColorUtils

class RelatedContentItemView(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    private val binding = RelatedContentItemBinding.inflate(LayoutInflater.from(context), this, true)

    fun bind(item: ContentItem) {
        // Any Story with a non-null subType is highlighted, even when getPrefixText finds no label
        // for that subtype.
        val highlighted = item.opinion == true || (item is Story && item.subType != null)
        val highlightColor = ContextCompat.getColor(context, ColorUtils.getHighlightedColor(highlighted))

        val prefixText = getPrefixText(item)
        val prefixHighlight = buildPrefixHighlight(prefixText, highlightColor)

        // The headline is appended after the styled prefix, so it keeps the view's default text
        // style; with no prefix the builder is empty and only the headline shows.
        binding.titleText.text = prefixHighlight.append(item.headline)
        binding.titleText.contentDescription = item.getContentDescription(prefixText)

        binding.iconImage.setImageResource(getIcon(item))

        binding.iconImage.setColorFilter(highlightColor)
    }

    private fun getPrefixText(item: ContentItem): String {
        // The first match wins: an opinion item gets the opinion label even if it is live, and a
        // Video only ever gets the live label.
        val prefixValue = when {
            item.opinion == true -> R.string.related_opinion
            item is Story && item.subType == Story.SubType.LIVE -> R.string.related_subtype_live
            item is Story && item.subType == Story.SubType.LIVE_BLOG -> R.string.related_subtype_live_blog
            item is Video && item.isLive -> R.string.related_subtype_live
            else -> null
        }

        return if (prefixValue != null) {
            context.getString(prefixValue)
        } else {
            ""
        }
    }

    private fun getIcon(contentItem: ContentItem): Int {
        return when {
            contentItem is Video -> R.drawable.ic_video_related_content
            contentItem is Story -> getStoryIcon(contentItem)
            contentItem is Slideshow -> R.drawable.ic_slide_show_related_content
            else -> R.drawable.ic_story_related_content
        }
    }

    private fun getStoryIcon(story: Story): Int {
        return when (story.subType) {
            // A LIVE Story borrows the video icon, while LIVE_BLOG and other subtypes fall back to
            // the story icon.
            Story.SubType.LIVE -> R.drawable.ic_video_related_content
            else -> R.drawable.ic_story_related_content
        }
    }

    private fun buildPrefixHighlight(prefixText: String, prefixColor: Int): SpannableStringBuilder {
        val prefixHighlight = SpannableStringBuilder()

        if (prefixText.isEmpty()) return prefixHighlight

        // A single space, squeezed to 1% of its width, leads every non-empty prefix ahead of the
        // label.
        val prefixPlaceholder = SpannableString(" ")
        prefixPlaceholder.setSpan(ScaleXSpan(0.01f), 0, 1, 0)

        prefixHighlight.append(prefixPlaceholder)

        // AbsoluteSizeSpan receives true below, so this integer resource is read as a size in dip.
        val spanSize = context.resources.getInteger(R.integer.related_prefix_span_size)

        val publicotextRegularFont = ResourcesCompat.getFont(AppModule.context, R.font.publicotext_regular)
        val publicotextRegularTypeface = Typeface.create(publicotextRegularFont, Typeface.NORMAL)
        // The loaded font is set straight on the paint at draw time, not looked up by family name.
        val publicotextRegularSpan = object : TypefaceSpan(null as String?) {
            override fun updateDrawState(ds: TextPaint) {
                ds.typeface = publicotextRegularTypeface
            }
        }

        // All three spans cover the whole label including the " / " separator; a live Story's
        // label and its slash share the colour, the size and the font.
        val prefixString = SpannableString(prefixText + " / ")
        prefixString.setSpan(ForegroundColorSpan(prefixColor), 0, prefixString.length, 0)
        prefixString.setSpan(AbsoluteSizeSpan(spanSize, true), 0, prefixString.length, 0)
        prefixString.setSpan(publicotextRegularSpan, 0, prefixString.length, 0)

        prefixHighlight.append(prefixString)
        return prefixHighlight
    }

    private fun ContentItem.getContentDescription(prefix: String): String {
        // Only a LIVE Story gets the live video label; a live Video is still described as video.
        val typeValue = when {
            this is Video -> R.string.accessibility_label_video
            this is Slideshow -> R.string.accessibility_label_slideshow
            this is Story && this.subType == Story.SubType.LIVE -> R.string.accessibility_label_live_video
            this is Story -> R.string.accessibility_label_story
            else -> null
        }

        val type = if (typeValue != null) {
            context.getString(typeValue)
        } else {
            ""
        }

        val suffix = if (prefix.isNotEmpty()) {
            "$prefix,"
        } else ""

        // Missing parts become empty strings but the spaces stay: a plain Story gives type, two
        // spaces, headline; a prefixed one gives "type prefix, headline".
        return "$type $suffix $headline"
    }

}
