/*
 * Supplies media3 download and offline-playback objects as Kodein singletons built from an Android
 * Context. buildOfflineCacheDataSource makes its own directory File and evictor rather than
 * resolving the bound ones, so those are separate objects.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.PlaceholderDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import com.comcast.helio.offline.DownloadTracker
import com.comcast.helio.offline.HelioDownloadService
import com.comcast.helio.offline.OfflineLicenseManager
import java.io.File
import org.kodein.di.DI
import org.kodein.di.bindSingleton
import org.kodein.di.instance

object DownloadModule {

    fun module(ctx: Context) = DI.Module("DownloadModule-media3Player") {
        bindSingleton { buildHttpDataSource(instance("USER_AGENT_STRING")) }
        bindSingleton { buildCacheEvictor() }
        bindSingleton { buildDownloadDirectoryFile(ctx) }
        bindSingleton { buildOfflineCacheDataSource(ctx) }
        bindSingleton { DownloadTracker(ctx, buildDownloadDirectoryFile(ctx), buildCacheEvictor(), buildHttpDataSource(instance("USER_AGENT_STRING"))) }
        bindSingleton { OfflineLicenseManager(ctx) }
    }

    /**
     * With PlaceholderDataSource as the upstream, only cached data can be read, and an uncached
     * read fails rather than going to the network.
     */
    internal fun buildOfflineCacheDataSource(
        context: Context,
    ): CacheDataSource.Factory =
        HelioDownloadService.newCacheDataSourceFactory(
            context,
            buildDownloadDirectoryFile(context),
            buildCacheEvictor(),
            PlaceholderDataSource.FACTORY
        )

    fun buildHttpDataSource(ua: String): DefaultHttpDataSource.Factory =
        DefaultHttpDataSource.Factory()
            .setUserAgent(ua)

    /**
     * NoOpCacheEvictor never evicts, so downloaded data stays until it is removed explicitly.
     */
    fun buildCacheEvictor(): NoOpCacheEvictor =
        NoOpCacheEvictor()

    /**
     * If external storage is unavailable, this falls back to internal storage, giving
     * <filesDir>/downloads.
     */
    fun buildDownloadDirectoryFile(context: Context): File =
        File(context.getExternalFilesDir(null) ?: context.filesDir, "downloads")
}
