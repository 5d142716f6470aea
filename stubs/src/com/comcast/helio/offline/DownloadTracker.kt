/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): tracks the
 * downloads of a media3 DownloadManager over the download cache, and tells listeners of changes.
 */
package com.comcast.helio.offline

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.cache.CacheEvictor
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import java.io.File
import java.util.concurrent.Executors

class DownloadTracker(
    context: Context,
    downloadDirectory: File,
    cacheEvictor: CacheEvictor,
    upstreamFactory: DataSource.Factory,
) {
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

    private companion object {
        const val STOP_REASON_PAUSED = 1
    }
}
