/*
 * Builds the icon, text, text style and accessibility description shown as an eyebrow over a
 * content item. Builder.build picks a private subclass by the item's runtime type. Each subclass
 * fills the shared mutable fields in its init block, so all values are fixed once the provider is
 * constructed. Video and slideshow providers go through MediaEyebrowProvider, whose init runs
 * first and sets icon color and text style from the builder; the subclass then sets icon, text and
 * description. Story providers ignore the builder settings, set no icon and leave the description
 * empty.
 */
package com.cylara.views

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.cylara.R
import com.cylara.adapters.component.TextStyle
import com.cylara.adapters.component.getFormattedDuration
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Slideshow
import com.cylara.model.structures.Story
import com.cylara.model.structures.Video

abstract class EyebrowDataProvider(private val item: ContentItem, private val builder: EyebrowDataProvider.Builder) {

    /**
     * Set eyebrowStyle and textBackgroundOverride before calling build, because providers read
     * them only in their init blocks; later changes do not reach an already built provider.
     */
    data class Builder(
        private val item: ContentItem
    ) {
        var eyebrowStyle: MediaEyebrowStyle = MediaEyebrowStyle.DEFAULT
        var textBackgroundOverride: Boolean? = null

        fun build(): EyebrowDataProvider {
            // Any ContentItem that is not a Video, Slideshow or Story makes build throw
            // IllegalArgumentException.
            return when (item) {
                is Video -> VideoEyebrowDataProvider(item, this)
                is Slideshow -> SlideshowEyebrowDataProvider(item, this)
                is Story -> StoryEyebrowDataProvider(item, this)
                else -> throw IllegalArgumentException("Unknown ContentItem type")
            }
        }
    }

    /**
     * Stays null for story providers, which set no icon.
     */
    @DrawableRes
    var iconResource: Int? = null

    @ColorRes
    var iconColorResource: Int? = null
    var eyebrowText: String = ""

    var contentDescription: String = ""

    /**
     * Each subclass replaces this instance wholesale in its init block.
     */
    internal var textStyle: TextStyle = TextStyle()

    enum class MediaEyebrowStyle {
        DEFAULT, HIGHLIGHT, RED
    }

    private class StoryEyebrowDataProvider(
        item: Story,
        builder: Builder
    ) : EyebrowDataProvider(item, builder) {
        init {
            // Known labels map to fixed display strings, any other label is shown unchanged, and a
            // null label gives an empty string.
            eyebrowText = when (item.label) {
                "BREAKING NEWS" -> "Última hora"
                "DEVELOPING" -> "Noticias en desarollo"
                "LIVE" -> "EN VIVO"
                "SPECIAL REPORT" -> "Reportaje especial"
                "EXCLUSIVE" -> "Exclusiva"
                else -> {
                    item.label ?: ""
                }
            }
            // The highlighted color is used when the story is opinion or breaking; only the text
            // color is set here.
            textStyle = TextStyle().apply {
                color = if (item.shouldBeHighlighted()) {
                    R.color.eyebrow_text_fg_highlighted
                } else {
                    R.color.eyebrow_text_fg
                }
            }
        }
    }

    abstract class MediaEyebrowProvider(item: ContentItem, builder: Builder) :
        EyebrowDataProvider(item, builder) {
        /**
         * Runs before the Video and Slideshow init blocks and touches only the style fields, so
         * those subclasses set icon, text and description without overwriting it.
         */
        init {
            iconColorResource = resolveIconColor(builder.eyebrowStyle)

            textStyle = resolveTextStyle(builder.eyebrowStyle, builder.textBackgroundOverride)
        }

        /**
         * HIGHLIGHT and RED share the same resource, which is resolved to a color value through
         * the application context.
         */
        @ColorRes
        private fun resolveIconColor(eyebrowStyle: MediaEyebrowStyle) = when (eyebrowStyle) {
            MediaEyebrowStyle.DEFAULT -> R.color.eyebrow_icon_bg
            MediaEyebrowStyle.HIGHLIGHT -> R.color.eyebrow_icon_bg_highlighted
            MediaEyebrowStyle.RED -> R.color.eyebrow_icon_bg_highlighted
        }.let {
            ContextCompat.getColor(AppModule.context, it)
        }

        /**
         * DEFAULT and HIGHLIGHT differ only in text color. For both, the no-image background is
         * used when the override is true, and white when it is false or null. RED uses white text
         * on the highlighted background and ignores the override.
         */
        private fun resolveTextStyle(eyebrowStyle: MediaEyebrowStyle, backgroundOverride: Boolean?) = TextStyle()
            .apply {
                when (eyebrowStyle) {
                    MediaEyebrowStyle.DEFAULT -> {
                        color = R.color.eyebrow_text_fg
                        backgroundColor = if (backgroundOverride ?: false) {
                            R.color.eyebrow_text_bg_no_image
                        } else {
                            android.R.color.white
                        }
                    }
                    MediaEyebrowStyle.HIGHLIGHT -> {
                        color = R.color.tomato
                        backgroundColor = if (backgroundOverride ?: false) {
                            R.color.eyebrow_text_bg_no_image
                        } else {
                            android.R.color.white
                        }
                    }
                    MediaEyebrowStyle.RED -> {
                        color = android.R.color.white
                        backgroundColor = R.color.eyebrow_text_bg_highlighted
                    }
                }
            }
    }

    private class VideoEyebrowDataProvider(
        item: Video,
        builder: Builder
    ) : MediaEyebrowProvider(item, builder) {
        init {
            iconResource = R.drawable.video_thumb_play
            // The description is built from this formatted text rather than from the raw duration,
            // so it only gets spoken units when that text matches the pattern below.
            eyebrowText = getFormattedDuration(item.duration)
            contentDescription =
                AppModule.context.getString(R.string.accessibility_label_video) + " " + getDurationDescription(
                    eyebrowText
                )
        }

        private fun getDurationDescription(duration: String?): String {
            duration?.let {
                // Accepts m:s or h:m:s, with up to two digits for hours. When only one colon
                // exists, idx becomes -1 so the part before it is read as minutes. For 1:02:05,
                // idx is 1 and index is 4, giving 1 hour, 2 minutes and 5 seconds. For 3:45 both
                // lookups return 1, giving 3 minutes and 45 seconds. Strings that do not match are
                // returned unchanged.
                if (it.matches(Regex("(([0-9]{0,2}):)?([0-9]{1,2}):([0-9]{1,2})"))) {
                    var index = duration.lastIndexOf(":")
                    var idx = duration.indexOf(":")
                    if (index == idx) {
                        index = duration.indexOf(":")
                        idx = -1
                    }
                    var hoursString = ""
                    if (idx != -1) {
                        val hours = duration.substring(0, idx).toInt()
                        // The singular word is used only when the count is exactly 1.
                        hoursString = "$hours ${if (hours == 1) "hora" else "horas"} "
                    }
                    val minutes = duration.substring(if (idx != -1) idx + 1 else 0, index).toInt()
                    val seconds = duration.substring(index + 1, duration.length).toInt()
                    return "$hoursString $minutes ${if (minutes == 1) "minuto" else "minutos"} ${seconds} segundos"
                }
            }
            return duration ?: ""
        }
    }

    private class SlideshowEyebrowDataProvider(
        item: Slideshow,
        builder: Builder
    ) : MediaEyebrowProvider(item, builder) {
        init {
            iconResource = R.drawable.gallery
            // A null image list counts as zero, which leaves the eyebrow text empty.
            val numItems = item.images?.size ?: 0
            eyebrowText = if (numItems > 0) "$numItems PHOTOS" else ""
            contentDescription = AppModule.context.getString(R.string.accessibility_label_slideshow) +
                    " " + eyebrowText
        }
    }
}
