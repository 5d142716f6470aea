/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry).
 */
package com.comcast.helio.source.hls

import androidx.media3.datasource.DataSource
import com.comcast.helio.api.player.PlayerComponentFactory
import com.comcast.helio.player.media.CacheMedia

/** A prefetched stream at [streamUrl], read through the prefetch cache. */
class HlsCachedMedia(
    playerComponentFactory: PlayerComponentFactory,
    dataSourceFactory: DataSource.Factory,
    removedSegments: List<Any>,
    streamUrl: String,
) : CacheMedia(streamUrl, HLS, playerComponentFactory, dataSourceFactory, removedSegments = removedSegments)
