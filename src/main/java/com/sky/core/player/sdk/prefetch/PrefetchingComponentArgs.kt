/*
 * Holds the inputs needed to build a prefetching component and checks them at construction. An
 * instance can only exist if the minimum video quality cap is a simple cap and the cache duration
 * is positive. Invalid values fail when the instance is created, not later during prefetching.
 */
package com.sky.core.player.sdk.prefetch

import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.util.Capabilities

/**
 * Options for creating a [PrefetchingComponent].
 *
 * [PrefetchingComponentArgs] contains all the information & assets required for
 * creating a new [PrefetchingComponent].
 *
 * Construct an instance by passing the required values via default constructor
 * @param playoutResponse The playout to prefetch.
 * @param bookmarkMs The position in milliseconds from which prefetching starts.
 * @param cacheDurationFromBookmarkMs The duration in milliseconds for the Prefetching Component to cache the first part of the content.
 * This must be > 0. Defaults to 10000ms
 * @param minVideoQualityCap The minimum video quality cap for the Prefetching Component.
 * Only "Simple" caps are accepted. Defaults to [VideoQualityCap.DEFAULT_MIN_VIDEO_QUALITY_CAP].
 * @param enableAudioTrackFiltering Whether audio tracks should be filtered before prefetching. Defaults to true.
 *
 * @param capabilities The [Capabilities] instance to be passed to the Prefetching Component.
 */
data class PrefetchingComponentArgs(
    val playoutResponse: PlayoutResponse,
    val bookmarkMs: Long,
    val cacheDurationFromBookmarkMs: Long = 10_000,
    val minVideoQualityCap: VideoQualityCap = VideoQualityCap.DEFAULT_MIN_VIDEO_QUALITY_CAP,
    val enableAudioTrackFiltering: Boolean = true,
    val capabilities: Capabilities,
) {
    init {
        // Runs on every construction, including copy(), so no instance can ever hold a non-simple
        // minimum cap.
        with(VideoQualityCap) { minVideoQualityCap.ensureCapIsSimple("prefetch min video quality cap") }

        // require throws IllegalArgumentException with this message; zero is rejected, so 0 fails
        // while 1 passes.
        require(cacheDurationFromBookmarkMs > 0) {
            "cacheDurationFromBookmarkMs must be > 0"
        }
    }
}
