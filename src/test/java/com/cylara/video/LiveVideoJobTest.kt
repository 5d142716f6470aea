package com.cylara.video

import android.view.ViewGroup
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSPlaybackStatus
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSPlaybackStatusEvent
import com.calrara.streamsentrycore.util.SSEventBus
import com.cylara.ContentStandIn
import com.cylara.EndApp
import com.cylara.R
import com.cylara.StartApp
import com.cylara.activities.LiveVideoFullscreenActivity
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.TestOverrides
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * A front's live video tile hands its channel to the stream SDK (SSController over the
 * player SDK); a tap opens the fullscreen live video.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class LiveVideoJobTest {
    @get:Rule val endApp = EndApp()

    /** The app, once its start has loaded the stream SDK configuration as well as the home front. */
    private fun startApp(): MainActivity {
        val activity = VideoJobs.startApp()
        VideoJobs.waitFor("the stream configuration") { AppModule.modelStore.ssConfig.takeIf { it.isInitialized() } }
        return activity
    }

    private fun openFront(activity: MainActivity, front: String, headline: String): ViewGroup {
        AppModule.eventBus.post(MainActivity.RouteFrontEvent("curation/mobile/noticias/$front"))
        VideoJobs.waitFor("the live tile") { StartApp.visibleTexts(activity.window.decorView).takeIf { headline in it } }
        return activity.window.decorView.findViewById(R.id.live_video_player_host)
    }

    /** The stream SDK's events (its player's statuses among them), as the SDK publishes them. */
    private val streamEvents = CopyOnWriteArrayList<StreamSentryShared.SSEvent>()
    private val subscription = SSEventBus.subscribe(CoroutineScope(Dispatchers.Unconfined)) { streamEvents += it }

    @After
    fun stop() {
        subscription.cancel()
        TestOverrides.instance.drmSecurityLevel = null
    }

    @Test
    fun theTileOfAFreeChannelPlaysItsStreamThroughTheStreamSdk() {
        // Robolectric's MediaDrm answers no properties: the player SDK's own override gives the security level.
        TestOverrides.instance.drmSecurityLevel = TestOverrides.DrmSecurityLevelTestOverride.L3
        val activity = startApp()
        openFront(activity, "envivo", "Noticias en vivo las 24 horas")

        // A free channel needs no provider sign-in: the stream SDK makes its player in the tile and
        // the player SDK's session plays the channel's stream (the SDK's PLAYING status).
        val playing = runCatching {
            VideoJobs.waitFor("the live stream playing", 20_000) {
                streamEvents.firstOrNull { it is SSPlaybackStatusEvent && it.eventName == SSPlaybackStatus.SSPlaybackStatusPlaying }
            }
        }
        playing.exceptionOrNull()?.let { throw AssertionError("stream SDK events: $streamEvents", it) }
    }

    @Test
    fun aChannelThatNeedsAProviderSignInIsRefusedInTheTileAndInFullscreen() {
        val activity = startApp()
        val host = openFront(activity, "envivo-suscriptores", "Señal en vivo para suscriptores")
        VideoJobs.run(3_000)

        // The tile set the player SDK up with the stream configuration ...
        assertEquals("news-app", CoreSDK.get().dependencies.coreInjector.configuration.clientName)
        // ... but the TV-provider check finds no signed-in user, so no player is made for the stream.
        assertNull(VideoJobs.findOf(VideoPlayerView::class.java, host))

        host.performClick()
        val fullscreenIntent = shadowOf(activity).nextStartedActivity
        assertEquals(LiveVideoFullscreenActivity::class.java.name, fullscreenIntent.component?.className)
        val fullscreen = Robolectric.buildActivity(LiveVideoFullscreenActivity::class.java, fullscreenIntent).setup().get()
        VideoJobs.run(3_000)
        assertTrue(!fullscreen.isFinishing)
        assertNull(VideoJobs.findOf(VideoPlayerView::class.java, fullscreen.window.decorView))
    }

    companion object {
        @ClassRule @JvmField val content = ContentStandIn()
    }
}
