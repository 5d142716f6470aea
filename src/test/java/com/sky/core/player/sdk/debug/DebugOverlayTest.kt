/*
 * Plays a silent WAV from a local server through the full SDK, with the debug overlay shown from
 * the start, and waits for the overlay's video panel to show the duration. The provider answers
 * every VOD playout request with a progressive URL on that server, named after the item's content
 * id. The item "silence.wav" is therefore fetched from /silence.wav. After the test the server is
 * stopped and the test SDK is unregistered.
 */
package com.sky.core.player.sdk.debug

import android.app.Activity
import android.widget.TextView
import com.sky.core.player.sdk.R
import com.sky.core.player.sdk.TestOvpIntegrationProvider
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.debug.view.VideoInfoView
import com.sky.core.player.sdk.progressiveVodPlayout
import com.sky.core.player.sdk.registerTestSdk
import com.sky.core.player.sdk.testPlayerView
import com.sky.core.player.sdk.unregisterTestSdk
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.waitFor
import com.sky.core.player.sdk.silenceServer
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A session started with the debug overlay visible shows the playing video's facts in the overlay's video panel. */
@RunWith(RobolectricTestRunner::class)
class DebugOverlayTest {
    /**
     * The stream lasts 125 seconds, which the panel shows as 2:05 (2 minutes, 5 seconds).
     */
    private val server = silenceServer(2_000_000) // 125 seconds

    private val provider = object : TestOvpIntegrationProvider() {
        override fun getVodPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {
            // The callback arrives as Completable<*>; the cast lets the test complete it with the
            // playout object.
            @Suppress("UNCHECKED_CAST")
            (callback as Completable<Any>).onComplete(progressiveVodPlayout("http://127.0.0.1:${server.address.port}/${item.contentId}", "WAV"))
        }
    }

    @After
    fun stop() {
        server.stop(0)
        unregisterTestSdk()
    }

    @Test
    fun theOverlaysVideoPanelShowsTheDurationAsMinutesAndSeconds() {
        val sdk = registerTestSdk(provider)
        val view = testPlayerView()
        // The view's context is used as the activity, so testPlayerView must build the view on an
        // Activity.
        sdk.createPlayerController(view, view.context as Activity, null)
            .startSession(OvpSessionItem("silence.wav", assetType = PlaybackType.VOD), SessionOptions(startWithDebugVideoViewVisible = true), null, null, null, emptyList())
        // Reads the first child of the video-info view as text, or an empty string while the
        // overlay has not added that view yet.
        fun panelText() = view.findViewById<VideoInfoView?>(R.id.debug_video_info_view)?.let { (it.getChildAt(0) as TextView).text.toString() }.orEmpty()
        // Polls until the text contains "Duration: 2:05"; details gives waitFor the latest panel
        // text.
        waitFor("the duration in the overlay", details = { panelText() }) { "Duration: 2:05" in panelText() }
    }
}
