/*
 * The playlist tracker MediaSourceFactoryProvider installs on every HLS source (through FACTORY).
 * It was missing from the first commit; written from its one caller: it hands every call on to
 * ExoPlayer's DefaultHlsPlaylistTracker built from the same data source, error policy and parser.
 */
package com.solroria.adinsertion.exoplayer.hacks

import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistTracker
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker

class CustomHlsPlaylistTracker private constructor(tracker: HlsPlaylistTracker) : HlsPlaylistTracker by tracker {
    companion object {
        @JvmField
        val FACTORY = HlsPlaylistTracker.Factory { dataSourceFactory, loadErrorHandlingPolicy, playlistParserFactory ->
            CustomHlsPlaylistTracker(DefaultHlsPlaylistTracker(dataSourceFactory, loadErrorHandlingPolicy, playlistParserFactory))
        }
    }
}
