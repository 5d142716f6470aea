package com.cylara.image

import com.cylara.instrumentation.NBCLog

import java.util.Locale

/**
 * Creates AIMS url for given Url Field
 */
class AIMSDataModel(private val imageUrl: String?) {

    enum class AIMSMode(val value: Int) {
        BOX(1),
        CENTER_CROP(2),
        SCALE_TO_FIT(3),
        T_CROP(4),
        SMART_T_CROP(5)
    }

    fun buildUrl(width: Int, height: Int, aimsMode: AIMSMode): String {
        if (imageUrl == null) return ""

        // Example: width 320, height 180, CENTER_CROP gives ".320;180;7;70;2", inserted before the
        // extension.
        val aimsDimensions = String.format(
            Locale.US,
            ".%d;%d;%d;%d;%d",
            width, height, 7, 70, aimsMode.value
        )

        // The spaces are encoded and the URL lowercased before the extensions are matched, so
        // ".JPG" is matched too. ".jpeg" is checked after ".jpg", which is not a prefix of it, so
        // each extension is tagged once.
        val finalImageUrl = if (imageUrl.contains("/i/")){
            imageUrl
                // convert all spaces to %20
                .replace(" ", "%20")
                // lowercase the whole url
                .lowercase(Locale.US)
                // add dimensions to file extensions jpg, png, jpeg, and gif
                .replace(".jpg", String.format("%s.jpg", aimsDimensions))
                .replace(".png", String.format("%s.png", aimsDimensions))
                .replace(".jpeg", String.format("%s.jpeg", aimsDimensions))
                .replace(".gif", String.format("%s.gif", aimsDimensions))
                // switch the /i/ path segment to /j/
                .replace("/i/", "/j/")
        } else {
            // URLs without "/i/" pass through unchanged, including their case and spaces.
            imageUrl
        }

        NBCLog.d("IMAGE_TRANSFROMATION", "AIMS buildUrl for $imageUrl: $finalImageUrl")
        return finalImageUrl
    }

    fun isThisModel(): Boolean = imageUrl?.contains("/i/") ?: false
}
