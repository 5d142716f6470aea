/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry).
 */
package com.comcast.helio.source.smoothstreaming

import androidx.media3.common.StreamKey
import androidx.media3.datasource.DataSource
import com.comcast.helio.api.player.PlayerComponentFactory
import com.comcast.helio.player.media.CacheMedia

/** A downloaded stream at [streamUrl], read through the download cache. */
class SsOfflineMedia(
    playerComponentFactory: PlayerComponentFactory,
    dataSourceFactory: DataSource.Factory,
    offlineStreamKeysToPlay: List<StreamKey>,
    streamUrl: String,
) : CacheMedia(streamUrl, SS, playerComponentFactory, dataSourceFactory, streamKeys = offlineStreamKeysToPlay), com.comcast.helio.source.offline.OfflineMedia
