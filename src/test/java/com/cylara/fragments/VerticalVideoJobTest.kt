package com.cylara.fragments

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.cylara.EndApp
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.composables.media.VerticalVideoViewModel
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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** Job C3: the vertical video playlist (Compose pager) from its route. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class VerticalVideoJobTest {
    @get:Rule val endApp = EndApp()

    private fun playing(activity: MainActivity, clip: String): NBCExoPlayer? =
        (find<NBCPlayerView>(activity.window.decorView)?.player as? NBCExoPlayer)
            ?.takeIf { it.isPlaying && it.currentMediaItem?.localConfiguration?.uri.toString() == media.url("media/$clip") }

    private fun open(loop: Boolean, vararg clips: String): MainActivity {
        val activity = VideoJobs.startApp()
        AppModule.sharedPreferences.edit()
            .putBoolean(activity.getString(R.string.pref_key_vertical_video_onboarding), true).commit()
        val videos = clips.mapIndexed { i, clip -> video("vv$i", "Vertical $i", media.url("redirect/$clip")) }
        AppModule.eventBus.post(MainActivity.RouteVerticalVideoPlaylistEvent(videos, 0, loop))
        return activity
    }

    @Test
    fun routePlaysThePagerSwipesOnAtTheEndSharesAndCloses() {
        val activity = open(false, "clip.mp4", "clip2.mp4")
        val fragment = waitFor("the vertical video screen") {
            activity.supportFragmentManager.fragments.filterIsInstance<VerticalVideoPlaylistFragment>().firstOrNull()
        }
        waitFor("the first clip playing") { playing(activity, "clip.mp4") }
        // At the end of the 2 s clip the pager moves to the next video.
        waitFor("the second clip playing") { playing(activity, "clip2.mp4") }

        val viewModel = ViewModelProvider(activity)[VerticalVideoViewModel::class.java]
        viewModel.onShareVideo(viewModel.viewState.value.playlist[1])
        VideoJobs.run(200)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT)
        assertTrue(shared, shared!!.startsWith("Vertical 1 https://news.example/vv1"))

        viewModel.onCloseVideoPlayer()
        VideoJobs.run(300)
        assertTrue(fragment.isRemoving || !fragment.isAdded)
        assertNull(find<NBCPlayerView>(activity.window.decorView))
    }

    @Test
    fun aLoopingPlaylistRestartsTheSameVideo() {
        val activity = open(true, "clip.mp4", "clip2.mp4")
        val player = waitFor("the first clip playing") { playing(activity, "clip.mp4") }
        VideoJobs.run(3_000)
        assertTrue(player.isPlaying)
        assertEquals(media.url("media/clip.mp4"), player.currentMediaItem?.localConfiguration?.uri.toString())
        assertTrue(player.currentPosition < 2_000)
        ViewModelProvider(activity)[VerticalVideoViewModel::class.java].onCloseVideoPlayer()
        VideoJobs.run(300)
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
