package com.cylara.views

import com.cylara.ContentStandIn
import com.cylara.EndApp
import com.cylara.StartApp
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.model.structures.Playmaker
import com.cylara.video.PlaymakerPlayer
import com.cylara.video.VideoJobs
import com.solroria.adinsertion.PlayerStatus
import com.solroria.main.redux.ReStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * C5: from the app's start, a live (playmaker) item routed as its tile routes it opens the live
 * overlay; PlaymakerPlayer's PlaymakerVideoView loads the ad-insertion player with the feed base the
 * app config names (the content stand-in), which picks the feed's source and plays it on ExoPlayer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
class LiveOverlayManagerTest {
    @get:Rule val endApp = EndApp()

    @Test
    fun liveItemOpensTheOverlayAndPlaysTheFeedsSource() {
        ReStore.disposeStore()
        val activity = VideoJobs.startApp()
        val item = AppModule.objectMapper.readValue("""{"id": "9001", "headline": "Live: election night", "summary": "Results as they come in"}""", Playmaker::class.java)

        // The route event as the playmaker tile posts it.
        AppModule.eventBus.post(MainActivity.RouteContentItemEvent(item))

        VideoJobs.waitFor("the live video playing", 20_000) { ReStore.store.state.playerState?.status.takeIf { it == PlayerStatus.PLAYING } }
        val base = "http://localhost:${content.port}"
        // A free stream (the feed asks for no CDN token): the feed's source as it is.
        assertEquals("$base/leap/cdn/master.m3u8", ReStore.store.state.controllerState?.authAppliedActiveVideoSource?.sourceUrl)
        val player = VideoJobs.find<PlaymakerPlayer>(activity.window.decorView)
        assertTrue(player != null)
        assertTrue(StartApp.visibleTexts(activity.window.decorView).toString(), "Live: election night" in StartApp.visibleTexts(activity.window.decorView))
        VideoJobs.waitFor("the position to move", 10_000) { ReStore.store.state.playerState?.currentTime?.takeIf { it.convertToDecimalSeconds() >= 1f } }
        player!!.close()
        VideoJobs.run(200)
    }

    companion object {
        @ClassRule @JvmField val content = ContentStandIn()
    }
}
