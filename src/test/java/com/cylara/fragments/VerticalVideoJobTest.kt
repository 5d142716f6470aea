package com.cylara.fragments

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.cylara.ContentStandInServer
import com.cylara.EndApp
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.adapters.component.VerticalVideoHolder
import com.cylara.composables.VerticalVideoTestTags
import com.cylara.composables.media.PlayerAction
import com.cylara.composables.media.VerticalVideoViewModel
import com.cylara.injection.AppModule
import com.cylara.video.NBCExoPlayer
import com.cylara.video.NBCPlayerView
import com.cylara.video.VideoJobs
import com.cylara.video.VideoJobs.find
import com.cylara.video.VideoJobs.video
import com.cylara.video.VideoJobs.waitFor
import com.cylara.video.VideoStandIns
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The vertical video playlist (Compose pager) from a tile of the home front's vertical video module. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class VerticalVideoJobTest {
    @get:Rule val endApp = EndApp()

    /**
     * Finds the first player view in the activity's window. It returns that view's player only
     * when the player is this player type, is playing, and the URI string of its current item
     * equals url exactly. Otherwise it returns null, so a waitFor around it keeps waiting.
     */
    private fun playing(activity: MainActivity, url: String): NBCExoPlayer? =
        (find<NBCPlayerView>(activity.window.decorView)?.player as? NBCExoPlayer)
            ?.takeIf { it.isPlaying && it.currentMediaItem?.localConfiguration?.uri.toString() == url }

    /** The app, as a user who has seen the vertical video onboarding. */
    private fun start(): MainActivity = VideoJobs.startApp().also {
        // Stores the onboarding key as true with commit, which writes synchronously, so the flag
        // is in place by the time start returns.
        AppModule.sharedPreferences.edit()
            .putBoolean(it.getString(R.string.pref_key_vertical_video_onboarding), true).commit()
    }

    /** A finger's tap on the node tagged [tag] of a Compose [module]. */
    private fun tap(module: View, tag: String) {
        // The module's first child is taken as the Compose root, and the casts throw if the module
        // is not laid out that way.
        val root = (module as ViewGroup).getChildAt(0) as ViewRootForTest
        // Waits, under the label tag, for a node in the unmerged semantics tree (false is passed)
        // whose TestTag equals tag.
        val node = waitFor(tag) { root.semanticsOwner.getAllSemanticsNodes(false).firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag } }
        // The centre of the node's bounds in root coordinates, which are the coordinates the root
        // view receives through dispatchTouchEvent.
        val at = node.boundsInRoot.center
        // Both events share one timestamp, which makes them a zero-length tap rather than a long
        // press.
        val time = SystemClock.uptimeMillis()
        // DOWN is sent before UP, as a click needs. Each event is recycled right after it is
        // dispatched.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            MotionEvent.obtain(time, time, action, at.x, at.y, 0).also { root.view.dispatchTouchEvent(it) }.recycle()
        }
    }

    @Test
    fun aTileOfTheHomeFrontsModulePlaysThePagerSwipesOnAtTheEndSharesAndCloses() {
        val activity = start()
        // Taps item 0 of the playlist row shown in the home module.
        tap(VideoJobs.homeModule(activity, VerticalVideoHolder::class.java), VerticalVideoTestTags.verticalVideoPlaylistItem(0))
        // The fragment is kept so that its removal can be checked after closing.
        val fragment = waitFor("the vertical video screen") {
            activity.supportFragmentManager.fragments.filterIsInstance<VerticalVideoPlaylistFragment>().firstOrNull()
        }
        waitFor("the first clip playing") { playing(activity, "$content/media/vertical-1.mp4") }
        // At the end of the 2 s clip the pager moves to the next video.
        waitFor("the second clip playing") { playing(activity, "$content/media/vertical-2.mp4") }

        // The view model is scoped to the activity, so this provider returns the same instance the
        // screen uses.
        val viewModel = ViewModelProvider(activity)[VerticalVideoViewModel::class.java]
        // Shares playlist index 1, the second video, which is the one playing at this point.
        viewModel.onShareVideo(viewModel.viewState.value.playlist[1])
        // Lets 200 ms of app time pass so the share intent has been started before the shadow is
        // asked for it.
        VideoJobs.run(200)
        // The shadow records started activities. A null here would fail on the next line.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The real share intent sits inside the chooser's EXTRA_INTENT. Its subject is the second
        // video's title, and its text starts with that video's page under /videos on the content
        // server.
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Así se vivió la final", shared.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("$content/videos/vertical-102"))

        viewModel.onCloseVideoPlayer()
        VideoJobs.run(300)
        // Either state counts as closed: the removal is still under way, or it has already
        // finished.
        assertTrue(fragment.isRemoving || !fragment.isAdded)
        assertNull(find<NBCPlayerView>(activity.window.decorView))
    }

    @Test
    fun aLoopingPlaylistRestartsTheSameVideo() {
        val activity = start()
        // The route a looping module's tile posts (the front's module does not loop).
        val videos = listOf("clip.mp4", "clip2.mp4").mapIndexed { i, clip -> video("vv$i", "Vertical $i", media.url("redirect/$clip")) }
        // Starts at index 0, with true passed as the last argument, which makes this a looping
        // playlist.
        AppModule.eventBus.post(MainActivity.RouteVerticalVideoPlaylistEvent(videos, 0, true))
        val player = waitFor("the first clip playing") { playing(activity, media.url("media/clip.mp4")) }
        // After 3 s more, the same player is expected to be on the first clip, still playing and
        // less than 2 s in. That is read as the clip restarting instead of the pager moving to
        // clip2.
        VideoJobs.run(3_000)
        assertTrue(player.isPlaying)
        assertEquals(media.url("media/clip.mp4"), player.currentMediaItem?.localConfiguration?.uri.toString())
        assertTrue(player.currentPosition < 2_000)
        // Closes the player screen before the test ends, as the other tests do.
        ViewModelProvider(activity)[VerticalVideoViewModel::class.java].onCloseVideoPlayer()
        VideoJobs.run(300)
    }

    @Test
    fun withTalkBackThePreviousButtonGoesBackAVideo() {
        val activity = start()
        // The shadow accessibility manager reports touch exploration as on, the way it is while
        // TalkBack runs.
        shadowOf(activity.getSystemService(AccessibilityManager::class.java)).setTouchExplorationEnabled(true)
        val videos = listOf("clip.mp4", "clip2.mp4").mapIndexed { i, clip -> video("vp$i", "Vertical $i", media.url("redirect/$clip")) }
        // Starts at index 1 so that there is a previous video to go back to.
        AppModule.eventBus.post(MainActivity.RouteVerticalVideoPlaylistEvent(videos, 1, false))
        waitFor("the second clip playing") { playing(activity, media.url("media/clip2.mp4")) }
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<VerticalVideoPlaylistFragment>().first()
        // TalkBack's double tap performs the button's click action.
        val root = composeRoot(fragment.requireView())!!
        val button = waitFor("the previous button") {
            // Searches the merged tree (true) for a node whose content description contains the
            // text Previous video.
            root.semanticsOwner.getAllSemanticsNodes(true).firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Previous video") == true }
        }
        // Invokes the node's click action directly instead of sending touches, as TalkBack does.
        // The action is nullable, hence the !!.
        button.config[SemanticsActions.OnClick].action!!.invoke()
        waitFor("the first clip playing") { playing(activity, media.url("media/clip.mp4")) }
        ViewModelProvider(activity)[VerticalVideoViewModel::class.java].onCloseVideoPlayer()
        VideoJobs.run(300)
    }

    @Test
    fun aPauseWhileTheVideosLinkIsStillResolvingKeepsItPaused() {
        val activity = start()
        // The video's link answers only once the user has paused.
        val answer = CountDownLatch(1)
        val asked = CountDownLatch(1)
        // Port 0 lets the system pick a free port, which is read back below from
        // link.address.port.
        val link = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/") { e ->
                asked.countDown()
                // Blocks the server's handler thread for up to 10 s. If answer is never counted
                // down, the redirect is still sent after the timeout.
                answer.await(10, TimeUnit.SECONDS)
                e.responseHeaders.add("Location", media.url("media/clip.mp4"))
                // A 302 with length -1 sends no body, and the Location header sends the player on
                // to the real clip.
                e.sendResponseHeaders(302, -1)
                e.close()
            }
            start()
        }
        try {
            val videos = listOf(video("vr0", "Vertical", "http://localhost:${link.address.port}/clip.mp4"))
            AppModule.eventBus.post(MainActivity.RouteVerticalVideoPlaylistEvent(videos, 0, false))
            // A count of 0 means the app has requested the link, so the pause below lands while
            // the link is still resolving.
            waitFor("the link asked for") { asked.takeIf { it.count == 0L } }
            val viewModel = ViewModelProvider(activity)[VerticalVideoViewModel::class.java]
            // Pauses through the view model before the player has any media item.
            viewModel.onPlayerAction(PlayerAction.SetPLayerPlayPauseState(false))
            VideoJobs.run(200)
            answer.countDown()
            // Waits for a player that holds at least one item, not for one that is playing, since
            // it should stay paused.
            val player = waitFor("the clip given to the player") {
                (find<NBCPlayerView>(activity.window.decorView)?.player as? NBCExoPlayer)?.takeIf { it.mediaItemCount > 0 }
            }
            VideoJobs.run(500)
            // playWhenReady is false, which shows that the pause sent before the item arrived was
            // kept.
            assertFalse(player.playWhenReady)
            viewModel.onCloseVideoPlayer()
            VideoJobs.run(300)
        } finally {
            // Stops the link server with no delay, even when an assertion has failed.
            link.stop(0)
        }
    }

    /**
     * Searches depth first. It returns the view itself if it is a Compose root, otherwise the
     * first root found among its children in order, and null for a leaf that is not a root.
     */
    private fun composeRoot(view: View): ViewRootForTest? =
        view as? ViewRootForTest ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }

    companion object {
        /**
         * A getter, so media is read from VideoStandIns on each use instead of once at class load.
         */
        private val media get() = VideoStandIns.media
        private const val content = "http://localhost:${ContentStandInServer.DEFAULT_PORT}"

        @BeforeClass
        @JvmStatic
        fun startServers() = VideoStandIns.start()

        @AfterClass
        @JvmStatic
        fun stopServers() = VideoStandIns.stop()
    }
}
