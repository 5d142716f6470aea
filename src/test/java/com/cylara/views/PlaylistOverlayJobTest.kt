/*
 * Runs the app against local content and media servers to drive the overlay video player. A routed
 * two-video playlist plays with SRT captions, goes fullscreen and moves on through a redirect.
 * Playback carries on after the activity stops and starts again. The system picture-in-picture
 * actions pause, resume and skip. A main screen ended while the overlay shows must not break back
 * navigation on the next one.
 */
package com.cylara.views

import android.app.Activity
import android.app.PictureInPictureParams
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylara.EndApp
import com.cylara.R
import com.cylara.StartApp
import com.cylara.activities.MainActivity
import com.cylara.activities.PagesRun
import com.cylara.adapters.component.VideosHolder
import com.cylara.fragments.FrontFragment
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.LooperMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.util.ReflectionHelpers

/** The playlist in the overlay player and the system picture-in-picture controls. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [PlaylistOverlayJobTest.PipParamsKept::class])
@LooperMode(LooperMode.Mode.PAUSED)
class PlaylistOverlayJobTest {
    @get:Rule val endApp = EndApp()

    /** Robolectric's activity shadow enters PiP without keeping the params; this one keeps the last set. */
    @Implements(Activity::class)
    class PipParamsKept : ShadowActivity() {
        // The last PiP params the activity received, from either method below; null until one of
        // them runs.
        var params: PictureInPictureParams? = null

        @Implementation
        override fun enterPictureInPictureMode(params: PictureInPictureParams): Boolean {
            this.params = params
            // Calling the parent shadow keeps its PiP state, so isInPictureInPictureMode reports
            // true afterwards.
            return super.enterPictureInPictureMode(params)
        }

        @Implementation
        fun setPictureInPictureParams(params: PictureInPictureParams) {
            // Later updates replace the kept params, so the action titles read afterwards are the
            // current ones.
            this.params = params
        }
    }

    /**
     * The first attached NBCExoPlayerPipView found depth-first under the window, or null when
     * there is none.
     */
    private fun pipView(activity: Activity) = find<NBCExoPlayerPipView>(activity.window.decorView)

    /**
     * Read again on each call because the tests expect a new NBCExoPlayer instance per video and
     * after a restart, and compare instances with !==.
     */
    private fun playerOf(activity: Activity): NBCExoPlayer? =
        pipView(activity)?.let { find<NBCPlayerView>(it) }?.player as? NBCExoPlayer

    /**
     * Gives the text "null" when there is no media item or local configuration, since toString
     * runs on the nullable value.
     */
    private fun NBCExoPlayer.uri() = currentMediaItem?.localConfiguration?.uri.toString()

    /**
     * Starts the app, turns captions on and routes a two-video playlist, returning once the first
     * video plays.
     */
    private fun startPlaylist(): Pair<MainActivity, NBCExoPlayer> {
        val activity = VideoJobs.startApp()
        // commit() writes the preference synchronously, so captions are on before the playlist is
        // routed.
        AppModule.sharedPreferences.edit().putBoolean("VideoCaptionsEnabled", true).commit()
        // Only the first video has SRT captions; the second URL uses the media server's redirect
        // path, which answers 302 to media/clip2.mp4.
        val videos = listOf(
            video("v1", "Primer vídeo", media.url("media/clip.mp4"), srt = media.url("media/clip.srt")),
            video("v2", "Segundo vídeo", media.url("redirect/clip2.mp4")),
        )
        AppModule.eventBus.post(MainActivity.RoutePlaylistEvent("Vídeos", videos, 0))
        // waitFor advances the looper in 50 ms steps for up to 15 s of app time and throws
        // AssertionError on timeout.
        val first = waitFor("the first video playing") { playerOf(activity)?.takeIf { it.isPlaying } }
        return activity to first
    }

    @Test
    fun playlistRoutePlaysAfterThePrerollWithCaptionsGoesFullscreenAndOnToTheNextVideo() {
        val (activity, first) = startPlaylist()
        val pip = pipView(activity)!!
        assertEquals(media.url("media/clip.mp4"), first.uri())
        // The overlay shows its header and the playlist's videos.
        val overlay = StartApp.visibleTexts(find<PlaylistVideoOverlay>(activity.window.decorView)!!)
        assertTrue(overlay.toString(), "VÍDEOS" in overlay && "Segundo vídeo" in overlay)
        // The FreeWheel pre-roll was asked for and had rolled (no ad slot) before the content started.
        assertTrue(pip.findViewById<MobileFreewheelAdView>(R.id.ad).adManager!!.hasRolled)

        val caption = pip.findViewById<TextView>(R.id.caption_text)
        waitFor("the SRT caption") { caption.text.toString().takeIf { "Hola desde los subtítulos" in it } }
        // A position above zero shows the content itself has moved on.
        assertTrue(first.currentPosition > 0)

        pip.findViewById<View>(R.id.fullscreen).performClick()
        // 500 ms of app time lets the fullscreen change take effect before the mode is read.
        VideoJobs.run(500)
        assertEquals(PipView.Mode.FULLSCREEN, pip.mode)

        // At the end of the 2 s clip the next video of the list plays, through its redirect.
        val second = waitFor("the next video") { playerOf(activity)?.takeIf { it !== first && it.isPlaying } }
        // The item's URI is the redirect target rather than the feed's link, and the request log
        // shows that the redirect path was fetched.
        assertEquals(media.url("media/clip2.mp4"), second.uri())
        assertTrue("redirect/clip2.mp4" in media.requests)
    }

    @Test
    fun afterTheScreenStopsAndStartsAgainTheClipGoesOnAndTheNextVideoFollows() {
        val (activity, first) = startPlaylist()
        // Half a second of playback moves the position on before the screen stops.
        VideoJobs.run(500)
        val stoppedAt = first.currentPosition
        // The activity's Robolectric shadow holds the controller that built it; reading it lets
        // the test drive lifecycle steps on this same activity.
        val screen = ReflectionHelpers.getField<ActivityController<MainActivity>>(shadowOf(activity), "controller")
        // Pause, stop, restart and resume take the screen to the background and back without
        // destroying it.
        screen.pause().stop().restart().resume()
        // The player rebuilt on start goes on with the clip from where it stopped.
        val again = playerOf(activity)!!
        assertEquals(media.url("media/clip.mp4"), again.uri())
        // The message shows both positions if the rebuilt player starts before the point where the
        // clip stopped.
        assertTrue("${again.currentPosition} < $stoppedAt", again !== first && again.currentPosition >= stoppedAt)
        val second = waitFor("the next video") { playerOf(activity)?.takeIf { it !== again && it.isPlaying } }
        assertEquals(media.url("media/clip2.mp4"), second.uri())
    }

    @Test
    fun systemPipControlsPauseResumeAndSkipTheOverlayVideo() {
        val (activity, first) = startPlaylist()
        // onUserLeaveHint is protected, so reflection calls it as the system does when the user
        // leaves; the app must enter PiP from it.
        Activity::class.java.getDeclaredMethod("onUserLeaveHint").apply { isAccessible = true }.invoke(activity)
        assertTrue(activity.isInPictureInPictureMode)
        // The test delivers the mode change itself so the overlay reacts to PiP mode.
        activity.onPictureInPictureModeChanged(true, activity.resources.configuration)

        // The PiP window's controls, as the system shows them: previous, pause (the video plays), next.
        fun titles() = Shadow.extract<PipParamsKept>(activity).params!!.actions.map { it.title.toString() }
        // Sends the intent of the one action with that exact title (single fails on none or
        // several), then runs 200 ms so the app handles it and updates the params.
        fun tap(title: String) {
            Shadow.extract<PipParamsKept>(activity).params!!.actions.single { it.title.toString() == title }.actionIntent.send()
            VideoJobs.run(200)
        }
        // The middle title follows the play state: Pausa while playing, Reproducir while paused.
        assertEquals(listOf("Anterior", "Pausa", "A continuación"), titles())
        tap("Pausa")
        assertFalse(first.isPlaying)
        assertEquals(listOf("Anterior", "Reproducir", "A continuación"), titles())
        tap("Reproducir")
        assertTrue(first.isPlaying)
        // Skipping forward and then back gives a new player each time, first on clip2 and then on
        // clip again.
        tap("A continuación")
        val second = waitFor("the next video") { playerOf(activity)?.takeIf { it !== first && it.isPlaying } }
        assertEquals(media.url("media/clip2.mp4"), second.uri())
        tap("Anterior")
        val back = waitFor("the previous video") { playerOf(activity)?.takeIf { it !== second && it.isPlaying } }
        assertEquals(media.url("media/clip.mp4"), back.uri())
    }

    @Test
    fun backOnTheNextMainScreenClosesItsFrontAfterAScreenEndedWithTheOverlayShown() {
        // This first screen is only opened so it can be ended while the overlay shows.
        val ended = VideoJobs.startApp()
        // The first tile of the home front's videos module opens the overlay.
        val tiles = VideoJobs.homeModule(ended, VideosHolder::class.java).findViewById<RecyclerView>(R.id.subitems)
        waitFor("a video tile") { tiles.findViewHolderForAdapterPosition(0)?.itemView }.performClick()
        waitFor("the overlay") { find<PlaylistVideoOverlay>(ended.window.decorView)?.takeIf { it.isShown } }
        // The system ends the screen while the overlay shows (its PiP window closed, or a recreating configuration change).
        ReflectionHelpers.getField<ActivityController<MainActivity>>(shadowOf(ended), "controller").pause().stop().destroy()

        // A second launch is the next main screen, and its home front must come up again.
        val activity = VideoJobs.startApp()
        fun texts() = StartApp.visibleTexts(activity.window.decorView)
        waitFor("the more button") { texts().takeIf { "Más deportes" in it } }
        // single() fails unless exactly one view carries the button text.
        ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, "Más deportes", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        // The wait ends once the front pushed over home shows its story.
        waitFor("the front") { (PagesRun.pushed(activity) as? FrontFragment)?.view?.takeIf { FRONT_STORY in StartApp.visibleTexts(it) } }
        // The pushed front covers the home list, so the hero text is not visible.
        assertFalse(HOME_HERO in texts())

        // Back must pop the pushed front, bringing back the home list and leaving the back stack
        // empty.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("the home list") { texts().takeIf { HOME_HERO in it && FRONT_STORY !in it } }
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }

    companion object {
        /**
         * HOME_HERO shows only on the home list and FRONT_STORY only on the pushed front, so
         * together they tell which screen is visible.
         */
        private const val HOME_HERO = "El Congreso aprueba el presupuesto del próximo año"
        private const val FRONT_STORY = "Récord de participantes en el maratón de la ciudad"
        /**
         * A getter, so VideoStandIns.media is read only after startServers has set it; reading
         * that lateinit before then would throw.
         */
        private val media get() = VideoStandIns.media

        /**
         * Both servers start once for the whole class and stop after its last test, so the media
         * request log builds up across tests.
         */
        @BeforeClass
        @JvmStatic
        fun startServers() = VideoStandIns.start()

        @AfterClass
        @JvmStatic
        fun stopServers() = VideoStandIns.stop()
    }
}
