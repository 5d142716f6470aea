/*
 * Finds the media source whose tag equals the given ad info and removes it from the timeline. It
 * then either reports a discontinuity right away or starts a timer that polls until the removed
 * window stops being current.
 */
package com.solroria.adinsertion.exoplayer.timeline

import kotlin.concurrent.timer

internal suspend fun removeAdMediaSourceCoroutine(timeline: ReExoTimeline, adInfo: TimelineAdInfo) {
    // Scans sources in order and keeps the first index whose tag equals the ad info, comparing by
    // data-class equality.
    val indexOfAdToRemove: Int? =
        (0 until timeline.mediaSource.size).firstNotNullOfOrNull { index ->
            val mediaSource = timeline.mediaSource.getMediaSource(index)
            if (adInfo == mediaSource.tag) index else null
        }

    if (indexOfAdToRemove == null) {
        return
    }

    timeline.mediaSource.removeMediaSource(indexOfAdToRemove)
    val removeTag = timeline.exoInfo()?.timeline?.currentWindow?.tag
    // The current window's tag is read after removal. If there is no tag, the discontinuity is
    // reported at once; otherwise a non-daemon timer starts polling immediately and then every 10
    // ms.
    when (removeTag) {
        null -> timeline.onPositionDiscontinuity(0)

        // Poll until the removed media source is no longer the current window
        else -> timer("awaiting_removed_mediasource", false)
            .schedule(awaitingRemovedMediaSourceTask(removeTag, timeline), 0, 10)
    }
}
