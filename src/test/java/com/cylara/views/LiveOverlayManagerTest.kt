package com.cylara.views

import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.cylara.ContentStandIn
import com.cylara.EndApp
import com.cylara.StartApp
import com.cylara.adapters.component.PlaymakerHolder
import com.cylara.video.PlaymakerPlayer
import com.cylara.video.VideoJobs
import com.solroria.adinsertion.PlayerStatus
import com.solroria.main.redux.ReStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * From the app's start, a tap on the home front's playmaker tile opens the live overlay;
 * PlaymakerPlayer's PlaymakerVideoView loads the ad-insertion player with the feed base the app
 * config names (the content stand-in), which picks the feed's source and plays it on ExoPlayer.
 * The stand-in CDN's master names its playlists relatively, as CDNs do; the multi-CDN merge
 * qualifies them with the CDN's host and port.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
class LiveOverlayManagerTest {
    @get:Rule val endApp = EndApp()

    @Test
    fun thePlaymakerTileOpensTheOverlayAndPlaysTheFeedsSource() {
        ReStore.disposeStore()
        val activity = VideoJobs.startApp()
        VideoJobs.homeModule(activity, PlaymakerHolder::class.java).performClick()

        VideoJobs.waitFor("the live video playing", 20_000) { ReStore.store.state.playerState?.status.takeIf { it == PlayerStatus.PLAYING } }
        val base = "http://localhost:${content.port}"
        // A free stream (the feed asks for no CDN token): the feed's source as it is.
        assertEquals("$base/leap/cdn/master.m3u8", ReStore.store.state.controllerState?.authAppliedActiveVideoSource?.sourceUrl)
        val player = VideoJobs.find<PlaymakerPlayer>(activity.window.decorView)
        assertTrue(player != null)
        val overlayView = VideoJobs.find<SingleVideoOverlay>(activity.window.decorView)!!
        val overlay = StartApp.visibleTexts(overlayView)
        assertTrue(overlay.toString(), "En vivo: la noche electoral" in overlay)
        VideoJobs.waitFor("the position to move", 10_000) { ReStore.store.state.playerState?.currentTime?.takeIf { it.convertToDecimalSeconds() >= 1f } }
        // The overlay's toolbar has its back arrow: a tap closes the overlay and its player.
        VideoJobs.find<ImageButton>(VideoJobs.find<Toolbar>(overlayView)!!)!!.performClick()
        VideoJobs.waitFor("the overlay closed") { overlayView.takeIf { it.visibility == View.GONE } }
        assertNull(VideoJobs.find<PlaymakerPlayer>(activity.window.decorView))
    }

    companion object {
        @ClassRule @JvmField val content = ContentStandIn()
    }
}
