package com.sky.core.player.sdk.bookmark

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calrara.streamsentrycore.util.VPIP
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.ClientInformation
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.ovpService.OVPIntegrationProvider
import com.sky.core.player.sdk.ovpService.OVPService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner

/** D7: a registered SDK sends heartbeats and (debounced) bookmarks to the app's video-platform provider. */
@RunWith(RobolectricTestRunner::class)
class BookmarkAndHeartbeatTest {
    private val heartbeats = mutableListOf<String>()
    private val bookmarks = LinkedBlockingQueue<Long>()

    // The app's provider (VPIP), recording what the SDK sends it.
    private val provider = object : OVPIntegrationProvider by VPIP() {
        override fun sendHeartbeat(item: OvpSessionItem, sessionMetadata: SessionMetadata?, positionProvider: Function0<*>?, completable: Completable<*>) {
            heartbeats += "${item.contentId}@${positionProvider?.invoke()}"
        }

        override fun setBookmark(item: OvpSessionItem, sessionMetadata: SessionMetadata?, position: Long, duration: Long, completable: Completable<*>) {
            bookmarks += position
        }
    }

    @After
    fun stop() = CoreSDK.setInstance(null)

    @Test
    fun heartbeatStartsAtOnceAndOnlyTheLastOfQuickBookmarksIsSent() {
        val sdk = CoreSDK.get().apply {
            register(Configuration(ClientInformation("user-1", AppConfiguration.Proposition.OneApp, "US")),
                ApplicationProvider.getApplicationContext<Application>(), provider)
        }
        val injector = sdk.dependencies.coreInjector
        val item = OvpSessionItem("v1", assetType = PlaybackType.VOD)

        injector.direct.instance<OVPService>().startHeartbeat(item, SessionMetadata(), { 5_000L }, Completable({}, {}))
        val bookmarkService = injector.direct.instance<BookmarkService>()
        bookmarkService.setBookmark(item, SessionMetadata(), 30_000L, Completable({}, {}))
        bookmarkService.setBookmark(item, SessionMetadata(), 42_000L, Completable({}, {}))

        assertEquals(listOf("v1@5000"), heartbeats)
        assertEquals(42_000L, bookmarks.poll(15, TimeUnit.SECONDS))
        assertNull(bookmarks.poll(200, TimeUnit.MILLISECONDS))
    }
}
