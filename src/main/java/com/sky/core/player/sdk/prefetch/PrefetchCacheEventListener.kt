/*
 * Counts bytes a media3 CacheDataSource serves from cache during prefetch and logs when the cache
 * is bypassed; media3 calls these hooks as reads happen.
 */
package com.sky.core.player.sdk.prefetch

import androidx.media3.datasource.cache.CacheDataSource
import com.sky.core.player.sdk.cvLogger.CvLog

class PrefetchCacheEventListener : CacheDataSource.EventListener {
    private val tag = javaClass.simpleName

    var totalBytesRead: Long = 0

    override fun onCacheIgnored(reason: Int) {
        CvLog.d(tag) { "Cache ignored, reason: $reason" }
    }

    override fun onCachedBytesRead(position: Long, bytesRead: Long) {
        // Running sum over every cached read since construction; nothing here resets it.
        totalBytesRead += bytesRead
        CvLog.d(tag) { "Cached bytes read: position=$position, bytesRead=$bytesRead, totalBytesRead=${this.totalBytesRead}" }
    }
}
