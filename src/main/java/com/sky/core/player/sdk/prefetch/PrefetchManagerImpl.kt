/*
 * Prefetches part of a DASH or HLS stream into a disk cache ahead of playback. start resolves the
 * URL and transport, builds a MediaItem and a track selector, then creates and prepares a
 * DownloadHelper through the DownloadTracker. When preparation succeeds, the inner callback picks
 * tracks, applies them through PrefetchTrackSelector, releases the helper and launches a segment
 * downloader on ioScope, with progress flowing to PrefetchProgressLogger and on to the listener.
 * The fields segmentDownloader, prefetchJob, downloadHelper and eventSubscriptions carry state
 * from start to stop, which cancels the work, releases resources and can wipe the caches.
 */
package com.sky.core.player.sdk.prefetch

import android.media.MediaDrm
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.Downloader
import androidx.media3.exoplayer.dash.manifest.DashManifestParser
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.comcast.helio.api.player.trackselection.CachedMediaBitrateSelector
import com.comcast.helio.offline.DownloadTracker
import com.comcast.helio.offline.HelioSegmentDownloader
import com.comcast.helio.source.Sources
import com.comcast.helio.source.dash.DashSegmentDownloader
import com.comcast.helio.source.hls.HlsPlaylistParserFactory
import com.comcast.helio.source.hls.HlsSegmentDownloader
import com.sky.core.player.sdk.common.AudioTrackFilter
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.di.FlavorDependentModule
import com.sky.core.player.sdk.downloads.DownloadUtil
import com.sky.core.player.sdk.playerEngine.playerBase.HelioAudioTrackFilterAdapter
import com.sky.core.player.sdk.playerEngine.playerBase.PrefetchBitrateSelector
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.UrlUtil
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

internal class PrefetchManagerImpl(private val kodein: DI) : PrefetchManager {

    /**
     * The runtime simple class name, used as the log tag and handed to each
     * PrefetchProgressLogger.
     */
    internal val tag: String = this::class.java.simpleName
    private val downloadTracker: DownloadTracker by kodein.instance()
    internal val downloadUtil: DownloadUtil by kodein.instance()
    /**
     * Every segment download writes through this factory; start attaches a cache event listener to
     * it.
     */
    private val cacheDataSourceFactory: CacheDataSource.Factory by kodein.instance(tag = "prefetch_storage_cache")
    /**
     * The directory that stop deletes recursively when asked to clear the cache.
     */
    private val cacheDirectory: File by kodein.instance(tag = "prefetch")
    internal val ioScope: CoroutineScope by kodein.instance(tag = "ASYNC_COROUTINE_SCOPE")
    private val executor: Executor by kodein.instance(tag = "prefetch_executor")
    private val bitrateSelector: PrefetchBitrateSelector by kodein.instance()
    private val urlUtil: UrlUtil by kodein.instance()

    /**
     * Assigned only once track selection succeeds; it stays null when the content type has no
     * downloader. stop reads it to cancel and clear the cache.
     */
    internal var segmentDownloader: HelioSegmentDownloader? = null
    /**
     * Assigned at the start of every start call; reading it before the first start throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var contentUrl: String

    private var downloadHelper: DownloadHelper? = null
    private var prefetchEventListener: PrefetchEventListener? = null

    internal var prefetchJob: Job? = null

    /**
     * This same list object is handed to createDownloadHelper and is emptied by stop, so
     * subscriptions must be added again before the next start.
     */
    private val eventSubscriptions = mutableListOf<Pair<Class<*>, (Any) -> Unit>>()
    override fun addEventSubscription(eventType: Class<out Any>, subscription: (Any?) -> Unit) {
        eventSubscriptions.add(Pair(eventType, subscription))
    }

    override fun start(
        playoutResponse: PlayoutResponse,
        startPositionMs: Long,
        endPositionMs: Long,
        url: String?,
        prefetchEventListener: PrefetchEventListener?,
        minVideoQualityCap: VideoQualityCap,
        prefetchExcludeUnplayableAudio: Boolean,
        capabilities: Capabilities,
        callback: (PrefetchResponse) -> Unit
    ) {

        // The listener is set on the shared factory on every start, before any segment can be
        // written.
        cacheDataSourceFactory.setEventListener(PrefetchCacheEventListener())

        this.prefetchEventListener = prefetchEventListener

        // An explicit url takes precedence; for example, a null url falls back to the session's
        // streamUrl.
        contentUrl = url ?: playoutResponse.session.streamUrl

        // Maps the transport to the short type string used for the MIME type, the helper and
        // downloader choice; a null asset or format also yields null.
        val contentType = when (playoutResponse.asset?.format?.transport) {
            "HLS" -> "hls"
            "HSS" -> "ss"
            "DASH" -> "dash"
            else -> null
        }

        // Fails synchronously, before any helper is created, and puts the raw transport value in
        // the message.
        if (contentType == null) {
            callback(PrefetchResponse.Failed(IllegalArgumentException("Transport Type: ${playoutResponse.asset?.format?.transport}")))
            return
        }

        val mediaItem = MediaItem.Builder()
            .setUri(urlUtil.uriParser(contentUrl))
            .setMimeType(Sources.toMimeType(contentType))
            .build()

        // The audio filter is built from Capabilities only when unplayable audio must be excluded;
        // otherwise the selector gets no filter.
        val trackSelectorArgs = FlavorDependentModule.TrackSelectorArgs(
            audioFilter = if (prefetchExcludeUnplayableAudio) {
                HelioAudioTrackFilterAdapter(
                    this@PrefetchManagerImpl.kodein.direct.instance<Capabilities, AudioTrackFilter>(arg = capabilities),
                    capabilities
                )
            } else {
                null
            }
        )
        // A fresh selector is resolved from DI on each call; the same instance goes to the helper
        // and to the holder, so the chosen tracks apply to what the helper prepared.
        val trackSelector = this@PrefetchManagerImpl.kodein.direct.instance<FlavorDependentModule.TrackSelectorArgs, DefaultTrackSelector>(arg = trackSelectorArgs)

        // The key system comes from the playout protection type; the helper is kept so stop can
        // release it.
        downloadHelper = this.downloadTracker.createDownloadHelper(
            url = contentUrl,
            type = contentType,
            keySystem = with(DownloadUtil) { playoutResponse.protection.type.getKeySystem() },
            trackSelector = trackSelector,
            eventSubscriptions = eventSubscriptions
        )

        // The floor is set on the shared selector before prepare, so it is already in place when
        // the callback applies track selection.
        bitrateSelector.lowestBitrate = 700_000

        // If no helper was created, nothing is prepared and callback is never invoked.
        downloadHelper?.let {
            it.prepare(
                PrefetchDownloadHelperCallback(
                    helperHolder = DownloadUtil.DownloadHelperHolder(it, trackSelector),
                    contentId = playoutResponse.contentId,
                    contentType = contentType,
                    mediaItem = mediaItem,
                    startPositionMs = startPositionMs,
                    endPositionMs = endPositionMs,
                    minVideoQualityCap = minVideoQualityCap,
                    bitrateSelector = bitrateSelector,
                    callback = callback
                )
            )
        }
    }

    override fun stop(clearCache: Boolean) {
        CvLog.d(tag) { "stop prefetch, clearCache: $clearCache" }
        // The running download job is cancelled first, before the caches are scheduled for
        // removal.
        prefetchJob?.cancel()
        if (clearCache) {
            // Cache removal runs asynchronously on ioScope, so it can finish after the release
            // calls below have returned.
            ioScope.launch {
                // remove cache from sdk disk cache location
                segmentDownloader?.removeCache()

                // remove the prefetch cache directory
                if (this@PrefetchManagerImpl.cacheDirectory.isDirectory) {
                    this@PrefetchManagerImpl.cacheDirectory.deleteRecursively()
                }
            }
        }
        eventSubscriptions.clear()
        // Cancels the downloader directly as well as its coroutine, then releases the tracker and
        // any helper from start.
        segmentDownloader?.cancel()
        downloadTracker.release()
        downloadHelper?.release()
    }

    /**
     * Captures the arguments of one start call so that track selection and the download can use
     * them once preparation completes.
     */
    private inner class PrefetchDownloadHelperCallback(
        private val helperHolder: DownloadUtil.DownloadHelperHolder,
        private val contentId: String?,
        private val contentType: String,
        private val mediaItem: MediaItem,
        private val startPositionMs: Long,
        private val endPositionMs: Long,
        private val minVideoQualityCap: VideoQualityCap,
        private val bitrateSelector: CachedMediaBitrateSelector,
        private val callback: (PrefetchResponse) -> Unit
    ) : DownloadHelper.Callback {
        override fun onPrepared(helper: DownloadHelper) {
            // The DRM scheme UUID of the MediaItem decides the DrmType; any other or missing
            // scheme maps to None.
            val drmType = when (mediaItem.localConfiguration?.drmConfiguration?.scheme) {
                C.WIDEVINE_UUID -> DrmType.Widevine
                C.PLAYREADY_UUID -> DrmType.PlayReady
                else -> DrmType.None
            }
            // Tracks are offered with no software-decoding bitrate cap and no audio language
            // preference (every eligible audio track), and a MediaDrm is supplied from DI.
            val selectedTracks = downloadUtil.tracksFromDownloadHelper(
                helperHolder = helperHolder,
                drmType = drmType,
                mediaDrm = kodein.direct.instance<MediaDrm>(),
                isForceSoftwareBackedDrmKeyDecoding = false,
                minVideoQualityCap = minVideoQualityCap,
                audioLanguages = emptySet(),
            )

            // apply track selection for the download.
            PrefetchTrackSelector(bitrateSelector).onTrackSelectionRequested(
                selectedTracks, Completable(
                    { selection ->
                        // Only the selected tracks are downloaded: their stream keys go on the
                        // media item, read from the helper before it is released.
                        val streamKeys = helper.getStreamKeys(downloadUtil.getTrackSelectionPredicate(selection))
                        // The helper is released on both the success and the error path, before
                        // downloading or reporting.
                        helper.release()
                        // The ready response goes out before the downloader is created and the job
                        // is launched, so the caller holds the item before any download work starts.
                        val prefetchedItem = PrefetchedItemImpl(contentUrl)
                        callback(PrefetchResponse.PrefetchedItemReady(prefetchedItem))
                        val downloader = createSegmentDownloader(mediaItem.buildUpon().setStreamKeys(streamKeys).build(), contentType)
                        segmentDownloader = downloader
                        // The job is stored so that stop can cancel it; any exception thrown by
                        // download is reported as Failed, a finished download as Completed.
                        prefetchJob = ioScope.launch {
                            try {
                                downloader?.download(PrefetchProgressLogger(tag, contentId))
                                    ?: throw IllegalArgumentException("Transport Type: $contentType")
                                callback(PrefetchResponse.Completed(prefetchedItem))
                            } catch (e: Exception) {
                                callback(PrefetchResponse.Failed(e))
                            }
                        }
                    },
                    {
                        helper.release()
                        callback(PrefetchResponse.Failed(it))
                    }
                )
            )
        }

        /**
         * A preparation error releases the helper and fails the request with the IOException.
         */
        override fun onPrepareError(helper: DownloadHelper, e: IOException) {
            helper.release()
            callback(PrefetchResponse.Failed(e))
        }

        /**
         * Only "dash" and "hls" get a downloader; both use the shared cache factory, the executor
         * and the outer start and end positions.
         */
        private fun createSegmentDownloader(mediaItem: MediaItem, contentType: String?): HelioSegmentDownloader? {
            return when (contentType) {
                // helio's manifest parser (left out: written against the forked media3), with no
                // subscription manager and no filter, reads a manifest as media3's parser does.
                "dash" -> DashSegmentDownloader(
                    mediaItem,
                    DashManifestParser(),
                    cacheDataSourceFactory,
                    executor,
                    startPositionMs,
                    10_000L,
                    endPositionMs
                )

                "hls" -> HlsSegmentDownloader(
                    mediaItem,
                    HlsPlaylistParserFactory(null).createPlaylistParser(),
                    cacheDataSourceFactory,
                    executor,
                    startPositionMs,
                    10_000L,
                    endPositionMs
                )

                else -> null
            }
        }
    }

    /**
     * Turns downloader progress callbacks into throttled log lines and listener updates for one
     * prefetch.
     */
    inner class PrefetchProgressLogger(
        private val tag: String,
        private val prefetchDescription: String?
    ) : Downloader.ProgressListener {

        /** The last percentage that was logged */
        private var lastPrintedPercentage: Int = 0
        /**
         * Holds the latest reported bytesDownloaded running total, for the log line only.
         */
        private var totalBytesDownloaded = 0L

        /**
         * The float percentage is truncated; for example, with lastPrintedPercentage at 3, a value
         * of 3.9 gives 3 and is skipped, while 4.2 logs and stores 4.
         */
        override fun onProgress(contentLength: Long, bytesDownloaded: Long, percentDownloaded: Float) {
            val percentage = percentDownloaded.toInt()
            totalBytesDownloaded = bytesDownloaded

            // Log only when the percentage advanced by at least one, or at completion.
            if (percentage - lastPrintedPercentage >= 1 || percentage >= 100) {
                CvLog.d(tag) {
                    "prefetching ${prefetchDescription?.let { "[$it] " }.orEmpty()}progress: $percentage% total: $totalBytesDownloaded bytesDownloaded: $bytesDownloaded"
                }
                lastPrintedPercentage = percentage
                // The listener receives the same truncated percentage that was just logged.
                this@PrefetchManagerImpl.prefetchEventListener?.onProgressUpdate(prefetchDescription.orEmpty(), lastPrintedPercentage)
            }
        }
    }
}
