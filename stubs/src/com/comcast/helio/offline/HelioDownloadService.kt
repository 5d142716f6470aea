/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): the
 * download cache. One media3 SimpleCache per download folder (media3 allows only one per folder),
 * shared by the download tracker and the offline playback data sources.
 */
package com.comcast.helio.offline

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

object HelioDownloadService {
    private val caches = mutableMapOf<String, Cache>()

    @Synchronized
    fun cache(context: Context, directory: File, evictor: CacheEvictor): Cache =
        caches.getOrPut(directory.absolutePath) {
            SimpleCache(directory, evictor, StandaloneDatabaseProvider(context.applicationContext))
        }

    /** Reads from the download cache, going to [upstream] for what it does not hold. */
    fun newCacheDataSourceFactory(
        context: Context,
        directory: File,
        evictor: CacheEvictor,
        upstream: DataSource.Factory,
    ): CacheDataSource.Factory =
        CacheDataSource.Factory()
            .setCache(cache(context, directory, evictor))
            .setUpstreamDataSourceFactory(upstream)
            .setCacheWriteDataSinkFactory(null)
}
