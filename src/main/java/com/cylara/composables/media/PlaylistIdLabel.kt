/*
 * Builds a label for a playlist position from the entry's id and its index, so id abc at index 2
 * gives abc-2.
 */
package com.cylara.composables.media

import com.cylara.model.structures.VideoInfo

/**
 * Wrapper class to represent playlist id label
 */
internal class PlaylistIdLabel(private val playlist: List<VideoInfo.ShortForm>) : (Int) -> String {
    /**
     * An index outside the list throws.
     */
    override fun invoke(idx: Int): String = "${playlist[idx].id}-$idx"
}
