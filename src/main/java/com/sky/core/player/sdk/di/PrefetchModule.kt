/*
 * Registers the prefetch bindings for a context and builds cache-backed data source factories for
 * prefetching media. Every factory shares one SimpleCache, which is created on first use and kept
 * in this object, so data written through one factory can be read through another.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.DatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File
import org.kodein.di.DI

internal object PrefetchModule {
    fun module(t: Context) = DI.Module("PrefetchModule-helioplayer") {
        prefetchBindings(t)()
    }

    /**
     * Lives as long as the object does, and only getOrCreateSimpleCache assigns it.
     */
    private var simpleCache: Cache? = null

    fun buildPrefetchCacheDataSourceFactory(
        mediaCacheDirectory: File,
        cacheEvictor: CacheEvictor,
        databaseProvider: DatabaseProvider,
        httpFactory: DataSource.Factory,
    ): CacheDataSource.Factory {
        val cache = getOrCreateSimpleCache(mediaCacheDirectory, cacheEvictor, databaseProvider)

        // Reads are served from cache files when the data is present. Misses go to httpFactory,
        // and the downloaded data is written back through the sink in fragments of at most 5L *
        // 1024 * 1024 = 5,242,880 bytes. With FLAG_IGNORE_CACHE_ON_ERROR, a cache error makes the
        // request bypass the cache and read from upstream.
        return CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(httpFactory)
            .setCacheReadDataSourceFactory(FileDataSource.Factory())
            .setCacheWriteDataSinkFactory(
                CacheDataSink.Factory()
                    .setCache(cache)
                    .setFragmentSize(5L * 1024 * 1024),
            )
            .setFlags(
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
            )
    }

    @OptIn(UnstableApi::class)
    private fun getOrCreateSimpleCache(
        mediaCacheDirectory: File,
        cacheEvictor: CacheEvictor,
        databaseProvider: DatabaseProvider,
    ): Cache {
        // Only the first call's directory, evictor and database provider are used. Later calls
        // return that same cache whatever their arguments are.
        if (simpleCache == null) {
            simpleCache = SimpleCache(
                mediaCacheDirectory,
                cacheEvictor,
                databaseProvider,
            )
        }

        return simpleCache!!
    }
}
