/*
 * Holds a media file's size, bitrate, delivery, type and URL, all as optional mutable strings.
 */
package com.sky.core.player.addon.common.metadata

data class MediaFile(
    var content: String? = null,
    var height: String? = null,
    var width: String? = null,
    var bitrate: String? = null,
    var delivery: String? = null,
    var mediaType: String? = null,
    var url: String? = null
)
