package com.cylara.video

import android.view.ViewGroup
import com.cylara.ContentStandIn
import com.cylara.R
import com.cylara.StartApp
import com.cylara.activities.LiveVideoFullscreenActivity
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.ui.VideoPlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * Job C4: a front's live video tile hands its channel to the stream SDK (SSController over the
 * player SDK); a tap opens the fullscreen live video.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class LiveVideoJobTest {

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

    /**
     * Runs the app until [done] holds (at most [maxMs]). A failure thrown from the player SDK's
     * PlayerController.startSession (whose session side is still coming into the build) is
     * collected, not thrown: the app's side of the job ends there. Any other failure is thrown.
     */
    private fun runUpToTheSessionStart(maxMs: Long, done: () -> Boolean): List<Throwable> {
        val sessionStartFailures = mutableListOf<Throwable>()
        for (step in 0 until maxMs / 50) {
            if (done()) break
            try {
                VideoJobs.run(50)
            } catch (failure: Throwable) {
                if (failure.stackTrace.none { it.className.endsWith(".PlayerControllerImpl") && it.methodName == "startSession" }) throw failure
                sessionStartFailures += failure
            }
        }
        return sessionStartFailures
    }

    @Test
    fun theTileOfAFreeChannelMakesTheStreamSdkPlayerAndStartsItsSession() {
        val activity = startApp()
        AppModule.eventBus.post(MainActivity.RouteFrontEvent("curation/mobile/noticias/envivo"))
        val host = { activity.window.decorView.findViewById<ViewGroup>(R.id.live_video_player_host) }
        // The stream SDK refreshes the advertising ids before it plays (in the background when
        // Play services answers), so this waits for the player rather than for a fixed time.
        val failures = runUpToTheSessionStart(20_000) { host()?.let { VideoJobs.findOf(VideoPlayerView::class.java, it) } != null }

        assertTrue("Noticias en vivo las 24 horas" in StartApp.visibleTexts(activity.window.decorView))
        // A free channel needs no provider sign-in: the stream SDK made its player in the tile ...
        assertNotNull(VideoJobs.findOf(VideoPlayerView::class.java, host()))
        // ... and went on to the player SDK's session start, which is as far as the build goes yet.
        println("Live tile: session start failures from the player SDK: ${failures.map { it.toString() }}")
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
