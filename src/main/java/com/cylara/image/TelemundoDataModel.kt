/*
 * Detects Telemundo-hosted image URLs and rewrites them into a sized style URL.
 */
package com.cylara.image

import com.cylara.instrumentation.NBCLog

class TelemundoDataModel(private val imageUrl: String?) {
    fun isThisModel(): Boolean {
        return imageUrl?.lowercase()?.contains("/sites/nbcutelemundo/files/") ?: return false
    }

    /**
     * A null URL gives an empty string. Otherwise the style segment is inserted after the files
     * path (matched case-insensitively) and width and height are appended as query values.
     */
    fun buildUrl(width: Int, height: Int): String {
        return ((imageUrl?.replace("/sites/nbcutelemundo/files/", "/sites/nbcutelemundo/files/styles/magic_style/public/", ignoreCase = true)
            ?: return "") + "?ramen_itok=iqwQftIcTf&width=$width&height=$height").also {
            NBCLog.d("IMAGE_TRANSFROMATION", "Telemundo buildUrl for $imageUrl: $it")
        }
    }
}
