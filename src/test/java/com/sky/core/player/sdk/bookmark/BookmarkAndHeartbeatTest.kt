/*
 * The first test registers CoreSDK directly with a provider that delegates to VPIP. It then drives
 * OVPService and BookmarkService, both taken from the core Kodein injector, and checks the
 * heartbeat and the debounced bookmark. The second test starts a real VOD session through
 * registerTestSdk, playing WAV silence from a local server. It pauses the session once it plays,
 * ends it, and waits for a bookmark to arrive sooner than the debounce would allow. Bookmarks are
 * collected in a blocking queue because they can arrive from other threads after a delay. @After
 * unregisters the SDK so that the next test can register it again.
 */
package com.sky.core.player.sdk.bookmark

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calrara.streamsentrycore.util.VPIP
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.TestOvpIntegrationProvider
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.ClientInformation
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.ovpService.OVPIntegrationProvider
import com.sky.core.player.sdk.ovpService.OVPService
import com.sky.core.player.sdk.progressiveVodPlayout
import com.sky.core.player.sdk.registerTestSdk
import com.sky.core.player.sdk.sessionController.SessionController
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.sessionController.SessionStatus
import com.sky.core.player.sdk.silenceServer
import com.sky.core.player.sdk.testPlayerView
import com.sky.core.player.sdk.unregisterTestSdk
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.waitFor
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

/** A registered SDK sends heartbeats and (debounced) bookmarks to the app's video-platform provider. */
@RunWith(RobolectricTestRunner::class)
class BookmarkAndHeartbeatTest {
    /**
     * This is a plain list read right after startHeartbeat. The test therefore expects the first
     * heartbeat to be sent before startHeartbeat returns.
     */
    private val heartbeats = mutableListOf<String>()
    /**
     * A blocking queue, so that poll can wait with a timeout for a debounced bookmark.
     */
    private val bookmarks = LinkedBlockingQueue<Long>()

    // The app's provider (VPIP), recording what the SDK sends it.
    private val provider = object : OVPIntegrationProvider by VPIP() {
        override fun sendHeartbeat(item: OvpSessionItem, sessionMetadata: SessionMetadata?, positionProvider: Function0<*>?, completable: Completable<*>) {
            // The position provider is called once for each heartbeat: { 5_000L } gives "v1@5000".
            heartbeats += "${item.contentId}@${positionProvider?.invoke()}"
        }

        override fun setBookmark(item: OvpSessionItem, sessionMetadata: SessionMetadata?, position: Long, duration: Long, completable: Completable<*>) {
            bookmarks += position
        }
    }

    @After
    fun stop() = unregisterTestSdk()

    @Test
    fun heartbeatStartsAtOnceAndOnlyTheLastOfQuickBookmarksIsSent() {
        // CoreSDK.get() returns a shared instance, which is why stop() unregisters it after each
        // test.
        val sdk = CoreSDK.get().apply {
            register(Configuration(ClientInformation("user-1", AppConfiguration.Proposition.OneApp, "US")),
                ApplicationProvider.getApplicationContext<Application>(), provider)
        }
        val injector = sdk.dependencies.coreInjector
        val item = OvpSessionItem("v1", assetType = PlaybackType.VOD)

        injector.direct.instance<OVPService>().startHeartbeat(item, SessionMetadata(), { 5_000L }, Completable({}, {}))
        val bookmarkService = injector.direct.instance<BookmarkService>()
        bookmarkService.setBookmark(item, SessionMetadata(), 30_000L, Completable({}, {}))
        // The second call comes quickly enough to replace the first, so only 42_000 should be
        // sent.
        bookmarkService.setBookmark(item, SessionMetadata(), 42_000L, Completable({}, {}))

        assertEquals(listOf("v1@5000"), heartbeats)
        // Waits up to 15 s, longer than the debounce, for the one bookmark.
        assertEquals(42_000L, bookmarks.poll(15, TimeUnit.SECONDS))
        // Checks that no second bookmark, such as the earlier 30_000, follows shortly after.
        assertNull(bookmarks.poll(200, TimeUnit.MILLISECONDS))
    }

    @Test
    fun aSessionTheAppEndsSendsItsBookmarkAtOnce() {
        val media = silenceServer(480_000)
        val url = "http://127.0.0.1:${media.address.port}/silence.wav"
        // The app's provider: a VOD playout of thirty seconds of silence; bookmarks are recorded.
        val vodProvider = object : TestOvpIntegrationProvider() {
            override fun getVodPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {
                // callback is Completable<*>, so it is cast before a value can be passed to it.
                @Suppress("UNCHECKED_CAST")
                (callback as Completable<Any>).onComplete(progressiveVodPlayout(url, "WAV"))
            }

            override fun setBookmark(item: OvpSessionItem, sessionMetadata: SessionMetadata?, position: Long, duration: Long, completable: Completable<*>) {
                bookmarks += position
            }
        }
        val statuses = mutableListOf<SessionStatus>()
        val view = testPlayerView()
        val controller = registerTestSdk(vodProvider).createPlayerController(view, view.context as Activity, null)
        // lateinit because the listener refers to session before startSession has returned it.
        lateinit var session: SessionController
        session = controller.startSession(OvpSessionItem("v2", assetType = PlaybackType.VOD), SessionOptions(), null, object : SessionEventListener {
            override fun sessionStatusChanged(status: SessionStatus) {
                statuses += status
                // Paused as soon as it plays: under Robolectric the stand-in's media plays to its end within a few looper turns.
                if (status == SessionStatus.PLAYING && SessionStatus.PAUSED !in statuses) session.pause()
            }
        }, null, emptyList())
        // details adds the statuses seen so far to the failure message.
        waitFor("playing, then paused", details = { "statuses: $statuses" }) { SessionStatus.PAUSED in statuses }

        controller.endSession()
        // At once, not after the bookmark debounce's 10 s (the session's end stops the heartbeat).
        waitFor("the bookmark", timeoutMs = 5_000) { bookmarks.isNotEmpty() }
        // The media server is stopped here because it is created inside this test, not in @After.
        media.stop(0)
    }
}
