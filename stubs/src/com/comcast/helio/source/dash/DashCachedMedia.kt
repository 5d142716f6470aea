/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry).
 */
package com.comcast.helio.source.dash

import androidx.media3.datasource.DataSource
import com.comcast.helio.api.player.PlayerComponentFactory
import com.comcast.helio.player.media.CacheMedia

/** A prefetched stream at [streamUrl], read through the prefetch cache. */
class DashCachedMedia(
    playerComponentFactory: PlayerComponentFactory,
    dataSourceFactory: DataSource.Factory,
    removedSegments: List<Any>,
    streamUrl: String,
) : CacheMedia(streamUrl, DASH, playerComponentFactory, dataSourceFactory, removedSegments = removedSegments)
