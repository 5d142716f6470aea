/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): downloads
 * the segments of a DASH stream that play between a start position and a duration after it (a
 * prefetch), with each representation's initialisation (and index) data, into the cache of
 * [cacheDataSourceFactory]. The download itself (merging, progress, cancelling, removing) is
 * media3's SegmentDownloader; the media item's stream keys narrow it to the selected tracks.
 */
package com.comcast.helio.source.dash

import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.dash.DashSegmentIndex
import androidx.media3.exoplayer.dash.DashUtil
import androidx.media3.exoplayer.dash.DashWrappingSegmentIndex
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.RangedUri
import androidx.media3.exoplayer.dash.manifest.Representation
import androidx.media3.exoplayer.offline.DownloadException
import androidx.media3.exoplayer.offline.SegmentDownloader
import androidx.media3.exoplayer.upstream.ParsingLoadable
import com.comcast.helio.offline.HelioSegmentDownloader
import java.io.IOException
import java.util.concurrent.Executor

class DashSegmentDownloader(
    mediaItem: MediaItem,
    manifestParser: ParsingLoadable.Parser<DashManifest>,
    cacheDataSourceFactory: CacheDataSource.Factory,
    executor: Executor,
    private val startPositionMs: Long,
    maxMergedSegmentStartTimeDiffMs: Long,
    private val durationMs: Long,
) : SegmentDownloader<DashManifest>(mediaItem, manifestParser, cacheDataSourceFactory, executor, maxMergedSegmentStartTimeDiffMs),
    HelioSegmentDownloader {

    override fun removeCache() = remove()

    override fun getSegments(dataSource: DataSource, manifest: DashManifest, removing: Boolean): List<Segment> {
        val startUs = Util.msToUs(startPositionMs)
        val endUs = startUs + Util.msToUs(durationMs)
        val segments = ArrayList<Segment>()
        for (periodIndex in 0 until manifest.periodCount) {
            val period = manifest.getPeriod(periodIndex)
            val periodStartUs = Util.msToUs(period.startMs)
            val periodDurationUs = manifest.getPeriodDurationUs(periodIndex)
            for (adaptationSet in period.adaptationSets) {
                for (representation in adaptationSet.representations) {
                    val baseUrl = representation.baseUrls[0].url
                    fun add(startTimeUs: Long, uri: RangedUri) {
                        segments += Segment(startTimeUs, DashUtil.buildDataSpec(representation, baseUrl, uri, 0))
                    }
                    representation.initializationUri?.let { add(periodStartUs, it) }
                    val index = segmentIndex(dataSource, adaptationSet.type, representation, removing) ?: continue
                    representation.indexUri?.let { add(periodStartUs, it) }
                    val count = index.getSegmentCount(periodDurationUs)
                    if (count == DashSegmentIndex.INDEX_UNBOUNDED.toLong()) throw DownloadException("Unbounded segment index")
                    val first = index.firstSegmentNum
                    for (segmentNum in first until first + count) {
                        val segmentStartUs = periodStartUs + index.getTimeUs(segmentNum)
                        val segmentEndUs = segmentStartUs + index.getDurationUs(segmentNum, periodDurationUs)
                        // Only the segments that play inside [start, start + duration).
                        if (segmentEndUs > startUs && segmentStartUs < endUs) add(segmentStartUs, index.getSegmentUrl(segmentNum))
                    }
                }
            }
        }
        return segments
    }

    /** The representation's own index, else the one its index segment holds (null when removing and it cannot be read). */
    private fun segmentIndex(dataSource: DataSource, trackType: Int, representation: Representation, removing: Boolean): DashSegmentIndex? {
        representation.index?.let { return it }
        val chunkIndex = try {
            DashUtil.loadChunkIndex(dataSource, trackType, representation)
        } catch (e: IOException) {
            if (removing) return null else throw e
        } ?: throw DownloadException("Missing segment index")
        return DashWrappingSegmentIndex(chunkIndex, representation.presentationTimeOffsetUs)
    }
}
