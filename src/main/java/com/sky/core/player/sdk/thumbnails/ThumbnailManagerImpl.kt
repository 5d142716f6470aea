/*
 * Collects thumbnail data events, filters them by the configured size and quality, and prefetches
 * their sheet segments over HTTP so the HTTP client's disk cache holds them. onNewThumbnailData
 * appends to a raw list and clears a memoized filtered list, which getThumbnailData rebuilds on
 * demand. warmCache turns that filtered list into segment URLs and downloads them one at a time
 * through downloadSheet, which tracks only one call at a time and cancels the previous one.
 * destroy cancels pending work, empties the bitmap cache, and closes and evicts the HTTP disk
 * cache.
 */
package com.sky.core.player.sdk.thumbnails

import android.util.LruCache
import androidx.annotation.OptIn
import androidx.annotation.VisibleForTesting
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.datasource.cache.Cache
import androidx.media3.exoplayer.dash.manifest.BaseUrl
import com.comcast.helio.subscription.ThumbnailDataEvent
import com.google.common.collect.ImmutableList
import com.sky.core.player.sdk.cvLogger.CvLog
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

@OptIn(UnstableApi::class)
class ThumbnailManagerImpl(
    private val configuration: ThumbnailConfiguration,
    private val isDownload: Boolean,
    private val okHttpClient: OkHttpClient,
    private val downloadCache: Cache?,
    private val bitmapCache: LruCache<Any, Any>,
) : ThumbnailManager {

    /**
     * Every accepted event, kept unfiltered and in arrival order; entries are only ever appended.
     */
    private val rawThumbnailData = ArrayList<ThumbnailDataEvent>()

    /**
     * Memoized result of getThumbnailData; null means stale, so the next read recomputes it from
     * rawThumbnailData.
     */
    private var thumbnailDataEvents: List<ThumbnailDataEvent>? = null

    private val lastRequestedPositionMs: AtomicLong = AtomicLong(0L)

    /**
     * The latest sheet call and its deferred, replaced on each downloadSheet and cancelled by the
     * next download or by destroy.
     */
    @Volatile
    private var currentSheetRequestPair: Pair<Call, CompletableDeferred<Unit>>? = null

    /**
     * Non-null only while warmCache runs, so destroy can cancel an in-progress warm-up.
     */
    @Volatile
    private var warmCacheLock: CompletableDeferred<Unit>? = null

    private var cacheLoadLock: AtomicBoolean = AtomicBoolean(false)

    override fun onNewThumbnailData(thumbnailDataEvent: ThumbnailDataEvent) {
        if (isDownload) {
            // If this is a download then we should only save the current thumbnail if it was already
            //  downloaded.
            val thumbnailRepresentation = thumbnailDataEvent.thumbnailRepresentation
            val segmentUrls = thumbnailRepresentation.getSegmentUrl(thumbnailRepresentation.firstSegmentNum)
                .resolveUri(firstUrlOrEmpty(thumbnailRepresentation.baseUrls))
                .toString()
            // With no download cache, or no cached key containing the first segment's URL, the
            // event is dropped, so downloaded content only offers thumbnails already stored.
            val keys = downloadCache?.keys ?: return
            keys.find { it.contains(segmentUrls) } ?: return
        }
        rawThumbnailData += (thumbnailDataEvent)
        thumbnailDataEvents = null
    }

    /**
     *  Warms the disk cache by requesting all thumbnail sheet segments.
     */
    override suspend fun warmCache(liveOffsetMs: Long) {
        if (isDownload || !configuration.warmCache) return

        warmCacheLock = CompletableDeferred()
        try {
            warmCacheLocked(liveOffsetMs)
        } finally {
            // Runs whether warming finishes, throws or is cancelled, so the lock never outlives
            // the call.
            warmCacheLock?.complete(Unit)
            warmCacheLock = null
        }
    }

    private suspend fun warmCacheLocked(liveOffsetMs: Long) {
        // Each await ends on success or on a logged failure, so one bad sheet does not stop the
        // rest; a deferred cancelled by destroy makes await throw and ends the loop.
        getAllThumbnailSheetUrls(liveOffsetMs).forEach { downloadSheet(it).await() }
    }

    @Synchronized
    override fun getThumbnailData(): List<ThumbnailDataEvent> {
        thumbnailDataEvents?.let { return it }
        // Example: widths 160 and 320 with a custom maximum width of 240 leave only the 160 event,
        // which filterByQuality then selects.
        val filteredThumbnails = rawThumbnailData.filter { withinCustomThumbnailSize(it, configuration) }
        return filterByQuality(filteredThumbnails, configuration).also { thumbnailDataEvents = it }
    }

    override fun destroy() {
        currentSheetRequestPair?.apply {
            first.cancel()
            second.cancel()
        }
        warmCacheLock?.cancel()

        // Holds the bitmap cache's monitor while both the memory and the disk caches are cleared.
        synchronized(bitmapCache) {
            bitmapCache.evictAll()
            closeAndPruneDiskCache()
        }
    }

    @Synchronized
    @VisibleForTesting
    internal fun downloadSheet(segmentSheetUrl: String): CompletableDeferred<Unit> {
        // Cancelling the earlier call and deferred leaves exactly one request tracked; a caller
        // still awaiting the old deferred gets a cancellation.
        currentSheetRequestPair?.apply {
            first.cancel()
            second.cancel()
        }

        val sheetRequest = Request.Builder().url(segmentSheetUrl).build()
        val call = okHttpClient.newCall(sheetRequest)
        return CompletableDeferred<Unit>().also { deferred ->
            currentSheetRequestPair = Pair(call, deferred)
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    CvLog.w(TAG, e) { "Download of thumbnail sheet $segmentSheetUrl failed." }
                    // Failure still completes normally, so awaiting callers never see the error;
                    // it is only logged.
                    deferred.complete(Unit)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Reading the body lets the HTTP client store the sheet in its disk cache
                    try {
                        response.use { it.body?.bytes() }
                    } catch (e: IOException) {
                        CvLog.w(TAG, e) { "Reading thumbnail sheet $segmentSheetUrl failed." }
                    } finally {
                        deferred.complete(Unit)
                    }
                }
            })
        }
    }

    /**
     * Events of equal width share one group; a null list yields an empty map.
     */
    private fun groupByThumbnailWidth(thumbnailDataEvents: List<ThumbnailDataEvent>?): Map<Int, List<ThumbnailDataEvent>> =
        thumbnailDataEvents?.groupBy { it.thumbnailWidth } ?: emptyMap()

    private fun filterByQuality(
        thumbnailDataEvents: List<ThumbnailDataEvent>?,
        configuration: ThumbnailConfiguration
    ): List<ThumbnailDataEvent> {
        val dataEvents = groupByThumbnailWidth(thumbnailDataEvents)

        // Events outside the custom size were already removed by withinCustomThumbnailSize, so the
        // widest remaining group is taken.
        val selectedDataEvents = configuration.customThumbnailSize?.let { customThumbnailSize ->
            // customThumbnailSize has precedence over thumbnailConfig.quality
            // Select the largest event available, validation in customThumbnailSize ensures it fits
            // within a valid range.
            dataEvents.maxByOrNull { it.key }
        } ?: run {
            // Example: groups of width 160, 240 and 320 give the 320 group for Highest and the 160
            // group for Lowest.
            when (configuration.quality) {
                // Selected the largest events
                ThumbnailConfiguration.Quality.Highest -> dataEvents.maxByOrNull { it.key }

                // Selected the smallest events
                ThumbnailConfiguration.Quality.Lowest -> dataEvents.minByOrNull { it.key }
            }
        }

        // No events at all produce an empty list rather than null.
        return selectedDataEvents?.value ?: emptyList()
    }

    private fun getAllThumbnailSheetUrls(liveOffsetMs: Long): Set<String> {
        val thumbData = getThumbnailData()
        val result = mutableSetOf<String>()

        for (thumbnailDataEvent in thumbData) {
            val representation = thumbnailDataEvent.thumbnailRepresentation
            val firstSegmentNum = representation.firstSegmentNum
            // The segment count is taken at the live offset converted to microseconds;
            // firstSegmentNum 5 with a count of 3 yields segments 5, 6 and 7.
            val lastSegmentNum = firstSegmentNum + representation.getSegmentCount(Util.msToUs(liveOffsetMs))

            var i = firstSegmentNum
            while (i < lastSegmentNum) {
                val segmentUrl = representation
                    .getSegmentUrl(i)
                    .resolveUri(firstUrlOrEmpty(representation.baseUrls))
                    .toString()
                // The set drops URLs repeated across events.
                result += segmentUrl
                i++
            }
        }
        return result
    }

    private fun withinCustomThumbnailSize(thumbnailDataEvent: ThumbnailDataEvent, configuration: ThumbnailConfiguration) =
        configuration.customThumbnailSize?.let {
            // All bounds are inclusive; with no custom size, every event passes.
            thumbnailDataEvent.thumbnailWidth >= it.minWidth
                    && thumbnailDataEvent.thumbnailHeight >= it.minHeight
                    && thumbnailDataEvent.thumbnailWidth <= it.maxWidth
                    && thumbnailDataEvent.thumbnailHeight <= it.maxHeight
        } ?: true

    /**
     * Returns the first base URL, or an empty string when the list is null or empty.
     */
    private fun firstUrlOrEmpty(baseUrls: ImmutableList<BaseUrl>?): String = baseUrls?.firstOrNull()?.url ?: ""

    private fun closeAndPruneDiskCache() {
        try {
            // The cache is closed first, then evicted; an IOException from either step is logged
            // and swallowed.
            okHttpClient.cache?.run {
                close()
            }
            okHttpClient.cache?.evictAll()
        } catch (e: IOException) {
            CvLog.w(TAG, e) { "Failed to close and prune the thumbnail disk cache." }
        }
    }

    companion object {
        private const val TAG = "ThumbnailManager"
    }
}
