/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): tracks the
 * downloads of a media3 DownloadManager over the download cache, and tells listeners of changes;
 * it also makes the download helpers that prepare a stream and map its tracks before a download or
 * a prefetch.
 */
package com.comcast.helio.offline

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.cache.CacheEvictor
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.comcast.helio.api.player.trackselection.HelioTrackSelector
import com.comcast.helio.drm.KeySystem
import com.comcast.helio.source.Sources
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class DownloadTracker(
    context: Context,
    downloadDirectory: File,
    cacheEvictor: CacheEvictor,
    private val upstreamFactory: DataSource.Factory,
) {
    private val appContext = context.applicationContext
    private val helpers = CopyOnWriteArrayList<DownloadHelper>()

    interface OnDownloadListener {
        fun onDownloadProgressChanged(download: Download)

        fun onDownloadStateChanged(download: Download)
    }

    private val listeners = mutableListOf<OnDownloadListener>()

    private val downloadManager = DownloadManager(
        context.applicationContext,
        StandaloneDatabaseProvider(context.applicationContext),
        HelioDownloadService.cache(context, downloadDirectory, cacheEvictor),
        upstreamFactory,
        Executors.newFixedThreadPool(2),
    ).apply {
        addListener(object : DownloadManager.Listener {
            override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
                listeners.toList().forEach { it.onDownloadStateChanged(download) }
            }
        })
        resumeDownloads()
    }

    fun registerDownloadCallback(listener: OnDownloadListener) {
        listeners.add(listener)
    }

    /** Every download the index holds. */
    val allDownloads: List<Download>
        get() = downloadManager.downloadIndex.getDownloads().use { cursor ->
            buildList { while (cursor.moveToNext()) add(cursor.download) }
        }

    fun getDownload(id: String): Download? = downloadManager.downloadIndex.getDownload(id)

    fun removeDownload(id: String) = downloadManager.removeDownload(id)

    /** Stops one download (a non-zero stop reason) until it is resumed. */
    fun pauseDownload(id: String) = downloadManager.setStopReason(id, STOP_REASON_PAUSED)

    fun resumeDownload(id: String) = downloadManager.setStopReason(id, Download.STOP_REASON_NONE)

    /**
     * A helper for the stream at [url] of [type] ("dash", "hls", "ss"; null for another type),
     * protected by [keySystem] if any: once prepared (manifest read through the upstream factory),
     * it maps the stream's tracks with [trackSelector]'s parameters, and a HelioTrackSelector
     * learns which audio tracks may be selected. [eventSubscriptions]: handlers of the events the
     * stream raises while it is prepared; the stand-in's helper reads manifests with media3's own
     * parsers, which raise none.
     */
    fun createDownloadHelper(
        url: String,
        type: String,
        keySystem: KeySystem?,
        trackSelector: DefaultTrackSelector,
        eventSubscriptions: List<Pair<Class<*>, (Any) -> Unit>>,
    ): DownloadHelper? {
        val mimeType = Sources.toMimeType(type) ?: return null
        val mediaItem = MediaItem.Builder().setUri(url).setMimeType(mimeType)
            .apply { keySystem?.let { setDrmConfiguration(MediaItem.DrmConfiguration.Builder(it.uuid).build()) } }
            .build()
        return DownloadHelper.forMediaItem(mediaItem, trackSelector.parameters, DefaultRenderersFactory(appContext), upstreamFactory)
            .also { helper ->
                (trackSelector as? HelioTrackSelector)?.selectFor(helper)
                helpers += helper
            }
    }

    /** Releases the helpers it made (the downloads go on). */
    fun release() {
        helpers.forEach { it.release() }
        helpers.clear()
    }

    private companion object {
        const val STOP_REASON_PAUSED = 1
    }
}
