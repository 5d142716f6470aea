/*
 * The prefetch bindings the prefetch modules apply: the executor prefetch work runs on (core), and
 * the data source factory that reads and writes the prefetch cache (prefetch module).
 */
package com.sky.core.player.sdk.di

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

internal fun prefetchCoreBindings(context: Context): DI.Builder.() -> Unit = {
    bind<Executor>("prefetch_executor") with singleton { Executors.newSingleThreadExecutor() }
}

internal fun prefetchBindings(context: Context): DI.Builder.() -> Unit = {
    bind<DataSource.Factory>("prefetch_storage_cache") with singleton {
        PrefetchModule.buildPrefetchCacheDataSourceFactory(
            mediaCacheDirectory = File(context.cacheDir, "prefetch"),
            cacheEvictor = LeastRecentlyUsedCacheEvictor(PREFETCH_CACHE_BYTES),
            databaseProvider = StandaloneDatabaseProvider(context),
            httpFactory = DefaultHttpDataSource.Factory(),
        )
    }
}

private const val PREFETCH_CACHE_BYTES = 100L * 1024 * 1024
