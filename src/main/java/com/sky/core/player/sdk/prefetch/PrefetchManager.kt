/*
 * Contract for prefetching a playout ahead of playback. Subscribers register per event class.
 * start caches content from bookmarkMs for cacheDurationFromBookmarkMs and sends its results to
 * callback. stop ends the work.
 */
package com.sky.core.player.sdk.prefetch

import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.util.Capabilities

interface PrefetchManager {
    /**
     * Subscriptions are keyed by event class and receive the event as an untyped value.
     */
    fun addEventSubscription(eventType: Class<out Any>, subscription: (Any?) -> Unit)

    fun start(
        playoutResponse: PlayoutResponse,
        bookmarkMs: Long,
        cacheDurationFromBookmarkMs: Long,
        ssaiStreamUrl: String? = null,
        prefetchEventListener: PrefetchEventListener? = null,
        minVideoQualityCap: VideoQualityCap = VideoQualityCap.None,
        enableAudioTrackFiltering: Boolean = true,
        capabilities: Capabilities,
        callback: (PrefetchResponse) -> Unit,
    )

    /**
     * Stop the prefetch and optionally remove the cached resources
     */
    fun stop(removeCachedResource: Boolean)
}
