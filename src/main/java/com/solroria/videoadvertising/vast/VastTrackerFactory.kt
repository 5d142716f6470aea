/*
 * Returns the single shared VastTrackerAndroid object after setting its listener, so each call
 * replaces the listener passed by any earlier call.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.TrackerCallbackListener

object VastTrackerFactory {
    fun createVastTracker(trackerCallbackListener: TrackerCallbackListener): VastTracker {
        return VastTrackerAndroid.apply { this.trackerCallbackListener = trackerCallbackListener }
    }
}
