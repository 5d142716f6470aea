/*
 * Sealed set of events from the vertical video screen: playback lifecycle, skipping, sharing,
 * reading the article and closing.
 */
package com.cylara.composables.media

import com.cylara.model.structures.VideoInfo

sealed interface VerticalVideoEvent {
    object VideoEnded: VerticalVideoEvent
    /**
     * The direction is kept as a plain Int.
     */
    data class SkipTo(val direction: Int) : VerticalVideoEvent
    data class Share(val videoInfo: VideoInfo.ShortForm) : VerticalVideoEvent
    data class ReadArticle(val videoInfo: VideoInfo.ShortForm): VerticalVideoEvent
    object Start: VerticalVideoEvent
    object None: VerticalVideoEvent
    object Close: VerticalVideoEvent
}
