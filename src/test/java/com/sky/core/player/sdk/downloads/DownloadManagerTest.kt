/*
 * Registers the real CoreSDK with a video-platform provider that records cancellations and
 * completes them at once. The test then seeds the offline-state database with an in-progress
 * download and deletes that download through the download manager. The assertions check three
 * effects in turn: the platform was asked to cancel, the caller's Completable completed, and the
 * table is empty. The test's own database reads and writes run on a separate thread through
 * offMain. The SDK instance is reset after each test.
 */
package com.sky.core.player.sdk.downloads

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.common.downloads.OvpDownloadState
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.ClientInformation
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.db.OfflineState
import com.sky.core.player.sdk.db.SdkDatabases
import com.sky.core.player.sdk.ovpService.OVPIntegrationProvider
import com.sky.core.player.sdk.util.Capabilities
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner

/** Deleting a download that is still in progress cancels it on the video platform, then drops its stored state. */
@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    /**
     * The values cancelDownload received, in call order.
     */
    private val cancelled = mutableListOf<String>()

    /** The caller's video-platform provider (the app's input): answers download cancellations. */
    @Suppress("UNCHECKED_CAST")
    private val platform = object : OVPIntegrationProvider {
        // Completes at once. The assertions run straight after deleteDownload returns, without
        // waiting, so the deletion must finish within that call.
        override fun cancelDownload(assetId: String, completable: Completable<*>) {
            cancelled += assetId
            (completable as Completable<Unit>).onComplete(Unit)
        }
        // The remaining members do nothing.
        override fun confirmSingleDeleteDownload(assetId: String, completable: Completable<*>) = Unit
        override fun finaliseDownload(assetId: String, completable: Completable<*>) = Unit
        override fun getEventPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata, journeyContext: JourneyContext, isFailoverMode: Boolean, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities) = Unit
        override fun getLivePlayoutData(request: OvpSessionItem, sessionMetadata: SessionMetadata, journeyContext: JourneyContext, isFailoverMode: Boolean, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities) = Unit
        override fun getPreviewPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata, callback: Completable<*>, playerCapabilities: Capabilities) = Unit
        override fun getVodPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata, journeyContext: JourneyContext, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities) = Unit
        override fun sendHeartbeat(item: OvpSessionItem, sessionMetadata: SessionMetadata, positionProvider: Function0<*>, completable: Completable<*>) = Unit
        override fun setBookmark(item: OvpSessionItem, sessionMetadata: SessionMetadata, position: Long, duration: Long, completable: Completable<*>) = Unit
        override fun stopHeartbeat(item: OvpSessionItem) = Unit
    }

    @After
    fun clear() = CoreSDK.setInstance(null)

    @Test
    fun deletingADownloadInProgressCancelsItOnThePlatformAndDropsItsState() {
        val sdk = CoreSDK.get()
        sdk.register(
            Configuration(ClientInformation("user-1", AppConfiguration.Proposition.OneApp, "US")),
            ApplicationProvider.getApplicationContext<Application>(),
            platform,
        )
        // Takes the DAO from the SDK's own container, so the row written here is the one the
        // download manager sees.
        val states = sdk.dependencies.coreInjector.direct.instance<SdkDatabases>().offlineDb.offlineStateDao()
        // The row's ids ("content-1", "txn-1", "asset-1") and its Downloading / DownloadInProgress
        // states match the item deleted below.
        offMain { states.createOrUpdate(OfflineState("content-1", "txn-1", "asset-1", "https://cdn.test/m.mpd", DownloadState.Downloading, OvpDownloadState.DownloadInProgress)) }

        var completed = false
        // The item's first argument, "txn-1", is the value the provider's cancelDownload receives
        // as assetId.
        sdk.getDownloadManager().deleteDownload(
            DownloadItem("txn-1", "https://cdn.test/m.mpd", "content-1", "asset-1", DownloadState.Downloading, OVP.Transport.DASH),
            Completable({ completed = true }, {}),
        )

        // Cancelled exactly once, with "txn-1".
        assertEquals(listOf("txn-1"), cancelled)
        assertTrue(completed)
        // The read also runs off the main thread.
        assertEquals(emptyList<OfflineState>(), offMain { states.all() })
    }

    /** Room refuses queries on the main thread: the test's own reads and writes run on another. */
    private fun <T> offMain(block: () -> T): T {
        // Holds the block's outcome, so an exception thrown on the worker thread is rethrown on
        // the test thread by getOrThrow.
        var result: Result<T>? = null
        // join() waits for the thread, and runCatching assigns a result on both success and
        // failure, so result is set before the !! reads it.
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }
}
