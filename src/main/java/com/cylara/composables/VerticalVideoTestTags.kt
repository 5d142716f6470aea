package com.cylara.composables

/**
 * Test tags of the vertical video module, so UI tests can find a playlist item by its position.
 */
object VerticalVideoTestTags {
    fun verticalVideoPlaylistItem(index: Int): String = "vertical-video-playlist-item-$index"
}
