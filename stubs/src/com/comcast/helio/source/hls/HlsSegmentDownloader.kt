/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): downloads
 * part of an HLS stream into a cache (a prefetch). It reads the playlist through the cache with
 * the given parser; without media3's HLS module (not served here) that parser refuses the
 * playlist, so an HLS prefetch fails with that ParserException and caches no segment.
 */
package com.comcast.helio.source.hls

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.offline.Downloader
import androidx.media3.exoplayer.upstream.ParsingLoadable
import com.comcast.helio.offline.HelioSegmentDownloader
import java.util.concurrent.Executor

class HlsSegmentDownloader(
    private val mediaItem: MediaItem,
    private val playlistParser: ParsingLoadable.Parser<*>,
    private val cacheDataSourceFactory: CacheDataSource.Factory,
    private val executor: Executor,
    private val startPositionMs: Long,
    private val maxMergedSegmentStartTimeDiffMs: Long,
    private val durationMs: Long,
) : HelioSegmentDownloader {
    private val playlistUri = checkNotNull(mediaItem.localConfiguration).uri

    override fun download(progressListener: Downloader.ProgressListener?) {
        ParsingLoadable.load(cacheDataSourceFactory.createDataSourceForDownloading(), playlistParser, playlistUri, C.DATA_TYPE_MANIFEST)
    }

    /** The playlist read is one blocking request; there is nothing else to stop. */
    override fun cancel() = Unit

    override fun removeCache() {
        val cache = cacheDataSourceFactory.cache ?: return
        cache.removeResource(cacheDataSourceFactory.cacheKeyFactory.buildCacheKey(DataSpec(playlistUri)))
    }
}
