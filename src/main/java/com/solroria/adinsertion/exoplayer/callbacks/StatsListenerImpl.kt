/*
 * Receives ExoPlayer playback statistics and discards them; nothing here reads or forwards the
 * stats.
 */
package com.solroria.adinsertion.exoplayer.callbacks

import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.PlaybackStats
import com.google.android.exoplayer2.analytics.PlaybackStatsListener

/**
 * A [PlaybackStatsListener.Callback] impl.  The stats are not currently used in this library.
 */
internal class StatsListenerImpl : PlaybackStatsListener.Callback {
    /**
     * The body is empty, so attaching this callback has no effect on player status or the
     * library's callbacks.
     */
    override fun onPlaybackStatsReady(
        eventTime: AnalyticsListener.EventTime,
        playbackStats: PlaybackStats
    ) {
        // Do nothing right now.
    }
}
