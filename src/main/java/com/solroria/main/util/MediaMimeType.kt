package com.solroria.main.util

/**
 * MIME types of media files, in lower case as they are compared.
 */
enum class MediaMimeType(val type: String) {
    HLS("application/x-mpegurl"),
    APPLE_HLS("application/vnd.apple.mpegurl")
}
