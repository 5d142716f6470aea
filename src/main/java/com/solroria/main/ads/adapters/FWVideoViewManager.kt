/*
 * The ad server's video-view side of ad tracking: the player tells it which resolved ad break is
 * playing, when tracking pauses and resumes (content vs. ad) and when the viewer seeks. It keeps
 * that tracking state; beacons themselves are fired by the VAST/VMAP trackers (AdTrackerDelegate).
 * The client is the SDK's shared HTTP client, kept for the ad server's calls.
 */
package com.solroria.main.ads.adapters

import com.solroria.common.time.ReTime
import com.solroria.main.ads.models.ResolvedAdCue
import okhttp3.OkHttpClient
import timber.log.Timber

class FWVideoViewManager(private val client: OkHttpClient) : VideoViewManagerDelegate {

    /** The ad break being tracked, null before the first one begins. */
    var currentAdCue: ResolvedAdCue? = null
        private set

    /** True while the ad break's tracking runs (not paused, not seeking). */
    var isTracking: Boolean = false
        private set

    /** Playhead where the last seek ended. */
    var lastSeekPlayhead: ReTime? = null
        private set

    /** True between pauseTracking and the next resumeTracking or beginTracking. */
    private var trackingPaused: Boolean = false

    override fun beginTracking(adCue: ResolvedAdCue) {
        Timber.d("[FWVideoViewManager] begin tracking ad break ${adCue.id}")
        currentAdCue = adCue
        trackingPaused = false
        isTracking = true
    }

    override fun pauseTracking() {
        trackingPaused = true
        isTracking = false
    }

    override fun resumeTracking() {
        trackingPaused = false
        isTracking = currentAdCue != null
    }

    override fun seekStarted() {
        isTracking = false
    }

    override fun seekComplete(playhead: ReTime) {
        lastSeekPlayhead = playhead
        isTracking = currentAdCue != null && !trackingPaused
    }
}
