/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): makes the
 * parser of HLS playlists. HLS needs media3's HLS module (media3-exoplayer-hls), which no registry
 * here serves, so the parser it makes refuses every playlist with a ParserException.
 */
package com.comcast.helio.source.hls

import androidx.media3.common.ParserException
import androidx.media3.exoplayer.upstream.ParsingLoadable
import com.comcast.helio.subscription.EventSubscriptionManager

class HlsPlaylistParserFactory(private val eventSubscriptionManager: EventSubscriptionManager?) {
    fun createPlaylistParser(): ParsingLoadable.Parser<Any> = ParsingLoadable.Parser { uri, _ ->
        throw ParserException.createForUnsupportedContainerFeature("HLS playlist $uri: media3's HLS module is not on the class path")
    }
}
