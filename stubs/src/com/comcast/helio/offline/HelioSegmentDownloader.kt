/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): downloads
 * the segments of a part of a stream into a cache (a prefetch), as media3's segment downloaders do.
 */
package com.comcast.helio.offline

import androidx.media3.exoplayer.offline.Downloader

interface HelioSegmentDownloader {
    /** Downloads the segments into the cache, blocking until done; progress goes to [progressListener]. */
    fun download(progressListener: Downloader.ProgressListener?)

    /** Stops a download in progress. */
    fun cancel()

    /** Removes what the download put into the cache. */
    fun removeCache()
}
