/*
 * The prefetch bindings the prefetch modules apply: the executor prefetch work runs on and the
 * session precursor with what it resolves for itself (core), and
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
import com.sky.core.player.sdk.data.PrefetchingControllerArgs
import com.sky.core.player.sdk.prefetch.AddonManagerDelegateEvent
import com.sky.core.player.sdk.prefetch.PrecursorAddonManagerDelegate
import com.sky.core.player.sdk.sessionController.SessionPrecursor
import com.sky.core.player.sdk.sessionController.SessionPrecursorImpl
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.provider
import org.kodein.di.singleton

internal fun prefetchCoreBindings(context: Context): DI.Builder.() -> Unit = {
    bind<Executor>("prefetch_executor") with singleton { Executors.newSingleThreadExecutor() }
    // The precursor a session (or a prefetch) starts with, and what it resolves for itself: its
    // addon-delegate buffer (one queue per delegate) and the delegate (the session injector
    // binds the session parts it also resolves: content, DRM and ad managers, response dispatcher).
    bind<SessionPrecursor>() with factory { args: PrefetchingControllerArgs ->
        SessionPrecursorImpl(
            sessionItem = args.sessionItem,
            prefetchingOptions = args.prefetchingOptions,
            sessionOptions = args.sessionOptions,
            sessionMetadata = args.sessionMetadata,
            prefetchEventListener = args.prefetchEventListener,
            asyncCoroutineScope = args.asyncCoroutineScope,
            coreInjector = di,
        )
    }
    bind<Queue<AddonManagerDelegateEvent>>() with provider { ConcurrentLinkedQueue() }
    bind<PrecursorAddonManagerDelegate>() with factory { observer: PrecursorAddonManagerDelegate.Observer ->
        PrecursorAddonManagerDelegate(observer, di)
    }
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
