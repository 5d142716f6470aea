/*
 * The prefetch bindings the prefetch modules apply: the executor prefetch work runs on, the
 * session precursor with what it resolves for itself and the prefetching component of a playout
 * (core), and the prefetch manager with the data source factory that reads and writes the
 * prefetch cache, its directory and the download track util (prefetch module).
 */
package com.sky.core.player.sdk.di

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import com.sky.core.player.sdk.data.PrefetchingControllerArgs
import com.sky.core.player.sdk.downloads.DownloadUtil
import com.sky.core.player.sdk.prefetch.PrefetchManager
import com.sky.core.player.sdk.prefetch.PrefetchManagerImpl
import com.sky.core.player.sdk.prefetch.PrefetchingComponentArgs
import com.sky.core.player.sdk.prefetch.PrefetchingComponentImpl
import com.sky.core.player.sdk.prefetch.PrefetchingInternalComponent
import com.sky.core.player.sdk.prefetch.AddonManagerDelegateEvent
import com.sky.core.player.sdk.prefetch.PrecursorAddonManagerDelegate
import com.sky.core.player.sdk.sessionController.SessionPrecursor
import com.sky.core.player.sdk.sessionController.SessionPrecursorImpl
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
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
    // The component a prefetch session (SessionPrecursorImpl) downloads a playout's start with.
    bind<PrefetchingInternalComponent>() with factory { args: PrefetchingComponentArgs ->
        PrefetchingComponentImpl(
            playoutResponse = args.playoutResponse,
            bookmarkMs = args.bookmarkMs,
            cacheDurationFromBookmarkMs = args.cacheDurationFromBookmarkMs,
            prefetchManager = instance(),
            minVideoQualityCap = args.minVideoQualityCap,
            capabilities = args.capabilities,
            enableAudioTrackFiltering = args.enableAudioTrackFiltering,
        )
    }
}

internal fun prefetchBindings(context: Context): DI.Builder.() -> Unit = {
    bind<File>("prefetch") with singleton { File(context.cacheDir, "prefetch") }
    bind<CacheDataSource.Factory>("prefetch_storage_cache") with singleton {
        PrefetchModule.buildPrefetchCacheDataSourceFactory(
            mediaCacheDirectory = instance("prefetch"),
            cacheEvictor = LeastRecentlyUsedCacheEvictor(PREFETCH_CACHE_BYTES),
            databaseProvider = StandaloneDatabaseProvider(context),
            httpFactory = DefaultHttpDataSource.Factory(),
        )
    }
    bind<DownloadUtil>() with singleton { DownloadUtil() }
    bind<PrefetchManager>() with provider { PrefetchManagerImpl(di) }
}

private const val PREFETCH_CACHE_BYTES = 100L * 1024 * 1024
