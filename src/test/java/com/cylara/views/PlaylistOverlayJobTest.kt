package com.cylara.views

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.cylara.EndApp
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.video.NBCExoPlayer
import com.cylara.video.NBCPlayerView
import com.cylara.video.VideoJobs
import com.cylara.video.VideoJobs.find
import com.cylara.video.VideoJobs.video
import com.cylara.video.VideoJobs.waitFor
import com.cylara.video.VideoStandIns
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** Jobs C1 (playlist in the overlay player) and C2 (system picture-in-picture controls). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class PlaylistOverlayJobTest {
    @get:Rule val endApp = EndApp()

    private fun pipView(activity: Activity) = find<NBCExoPlayerPipView>(activity.window.decorView)

    private fun playerOf(activity: Activity): NBCExoPlayer? =
        pipView(activity)?.let { find<NBCPlayerView>(it) }?.player as? NBCExoPlayer

    private fun NBCExoPlayer.uri() = currentMediaItem?.localConfiguration?.uri.toString()

    private fun startPlaylist(): Pair<MainActivity, NBCExoPlayer> {
        val activity = VideoJobs.startApp()
        AppModule.sharedPreferences.edit().putBoolean("VideoCaptionsEnabled", true).commit()
        val videos = listOf(
            video("v1", "Primer vídeo", media.url("media/clip.mp4"), srt = media.url("media/clip.srt")),
            video("v2", "Segundo vídeo", media.url("redirect/clip2.mp4")),
        )
        AppModule.eventBus.post(MainActivity.RoutePlaylistEvent("Vídeos", videos, 0))
        val first = waitFor("the first video playing") { playerOf(activity)?.takeIf { it.isPlaying } }
        return activity to first
    }

    @Test
    fun playlistRoutePlaysAfterThePrerollWithCaptionsGoesFullscreenAndOnToTheNextVideo() {
        val (activity, first) = startPlaylist()
        val pip = pipView(activity)!!
        assertEquals(media.url("media/clip.mp4"), first.uri())
        // The FreeWheel pre-roll was asked for and had rolled (no ad slot) before the content started.
        assertTrue(pip.findViewById<MobileFreewheelAdView>(R.id.ad).adManager!!.hasRolled)

        val caption = pip.findViewById<TextView>(R.id.caption_text)
        waitFor("the SRT caption") { caption.text.toString().takeIf { "Hola desde los subtítulos" in it } }
        assertTrue(first.currentPosition > 0)

        pip.findViewById<View>(R.id.fullscreen).performClick()
        VideoJobs.run(500)
        assertEquals(PipView.Mode.FULLSCREEN, pip.mode)

        // At the end of the 2 s clip the next video of the list plays, through its redirect.
        val second = waitFor("the next video") { playerOf(activity)?.takeIf { it !== first && it.isPlaying } }
        assertEquals(media.url("media/clip2.mp4"), second.uri())
        assertTrue("redirect/clip2.mp4" in media.requests)
    }

    @Test
    fun systemPipControlsPauseResumeAndSkipTheOverlayVideo() {
        val (activity, first) = startPlaylist()
        Activity::class.java.getDeclaredMethod("onUserLeaveHint").apply { isAccessible = true }.invoke(activity)
        assertTrue(activity.isInPictureInPictureMode)
        activity.onPictureInPictureModeChanged(true, activity.resources.configuration)

        fun control(action: String, type: Int = 0) {
            activity.sendBroadcast(Intent(action).setPackage(activity.packageName).putExtra("control_type", type))
            VideoJobs.run(200)
        }
        control("media_control", 2)
        assertFalse(first.isPlaying)
        control("media_control", 1)
        assertTrue(first.isPlaying)
        control("next_video_action")
        val second = waitFor("the next video") { playerOf(activity)?.takeIf { it !== first && it.isPlaying } }
        assertEquals(media.url("media/clip2.mp4"), second.uri())
    }

    companion object {
        private val media get() = VideoStandIns.media

        @BeforeClass
        @JvmStatic
        fun startServers() = VideoStandIns.start()

        @AfterClass
        @JvmStatic
        fun stopServers() = VideoStandIns.stop()
    }
}
