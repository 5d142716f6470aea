package com.cylara.image

import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import kotlin.math.ceil

/**
 * Builds Cloudinary delivery URLs (".../image/upload/<path>") for a wanted size and crop: the
 * transformation goes right after "/image/upload/". Widths are rounded up to a multiple of the
 * "cloudinary-responsive-interval" flag, so nearby sizes share one cached rendition.
 */
class CloudinaryDataModel(private val imageUrl: String?) {

    /** The crops the app asks for (NBCImageView reads one by ordinal from its cloudinaryCrop attribute). */
    enum class CloudinaryCrop(val aspectRatio: String?) {
        FIT(null),
        FULL_SIZE(null),
        APPS_16X9("16:9"),
        APPS_2X1("2:1"),
        APPS_1X1("1:1"),
        APPS_2X3("2:3"),
        APPS_9X16("9:16")
    }

    fun isThisModel(): Boolean = imageUrl?.contains(UPLOAD_SEGMENT) ?: false

    fun buildUrl(width: Int, height: Int, crop: CloudinaryCrop): String {
        if (imageUrl == null) return ""
        if (!isThisModel() || crop == CloudinaryCrop.FULL_SIZE) return imageUrl

        val w = responsiveWidth(width)
        val transformation = when (crop) {
            CloudinaryCrop.FIT -> "c_fit,w_$w" + if (height > 0) ",h_$height" else ""
            else -> "c_fill,g_auto,ar_${crop.aspectRatio},w_$w"
        }
        return imageUrl.replaceFirst(UPLOAD_SEGMENT, "$UPLOAD_SEGMENT$transformation/")
    }

    private fun responsiveWidth(width: Int): Int {
        val interval = (ConfigManager.getFeatureValue(Features.cloudinaryResponsiveInterval) as? Int ?: 1).coerceAtLeast(1)
        return (ceil(width.coerceAtLeast(1).toDouble() / interval) * interval).toInt()
    }

    private companion object {
        const val UPLOAD_SEGMENT = "/image/upload/"
    }
}
