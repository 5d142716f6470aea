/*
 * Builds the component item for a video tile from a styled headline, a publish line, an image, a
 * click action and an eyebrow, and formats video durations for display.
 */
package com.cylara.adapters.component

import androidx.annotation.LayoutRes
import com.cylara.R
import com.cylara.model.structures.Video
import com.cylara.model.structures.getImageUrl
import com.cylara.utils.DateUtils
import com.cylara.views.EyebrowDataProvider
import java.util.Locale

fun videoComponentItem(
    @LayoutRes layoutRes: Int,
    video: Video,
    clicked: Video.() -> Unit,
    headerSize: Float?
): ComponentItem {
    // Live videos, and videos whose showTimestamp is not true, get an empty publish line.
    val published = if (video.isLive) {
        ""
    } else {
        if (video.showTimestamp == true) {
            DateUtils.getRelativeDateString(video.published, video.isUpdated)
        } else {
            ""
        }
    }

    return ComponentItem(
        id = video.id?.hashCode()?.toLong() ?: 0L,
        order = 0L,
        viewType = layoutRes,
        components = arrayListOf<Component<*>>().also {
            it += StyledTextComponent(
                text = video.headline,
                style = TextStyle(
                    textSize = headerSize
                )
            )
            it += TextComponent(published, true, R.id.item_published)
            it += ImageComponent(video.getImageUrl(false))
            it += ClickActionComponent(0) { video.clicked() }
            it += EyebrowComponent(EyebrowDataProvider.Builder(video).build())
        }
    )
}

fun getFormattedDuration(duration: String?): String {
    return if (duration?.uppercase(Locale.US) == "LIVE") {
        "EN VIVO"
    } else {
        // Trims a leading zero, or a leading "00:" plus one more zero if present. For example,
        // "00:05:30" becomes "5:30", "01:23" becomes "1:23", and "10:00" is unchanged; a null
        // duration gives an empty string.
        duration?.replace("^0(?:0:0?)?".toRegex(), "") ?: ""
    }
}
