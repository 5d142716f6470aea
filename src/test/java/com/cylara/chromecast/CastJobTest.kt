package com.cylara.chromecast

import android.content.Context
import android.view.View
import com.cylara.ContentStandInServer
import com.cylara.EndApp
import com.cylara.R
import com.cylara.StartApp
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.video.MediaStandInServer
import com.cylara.video.VideoJobs
import com.cylara.video.VideoJobs.video
import com.cylara.video.VideoJobs.waitFor
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.LooperMode

/** A video route while a cast device is chosen goes to the receiver; the mini controller shows it and opens the expanded controls. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], instrumentedPackages = ["com.google.android.gms.common"], shadows = [CastJobTest.PlayServicesPresent::class])
@LooperMode(LooperMode.Mode.PAUSED)
class CastJobTest {
    @get:Rule val endApp = EndApp()

    /** The device has Play services (the app casts only then); Robolectric has none of its own. */
    @Implements(GoogleApiAvailability::class)
    class PlayServicesPresent {
        // Robolectric runs this in place of the real method because the class is listed in shadows
        // and its package in instrumentedPackages. Without it, the isCastSupported check below
        // fails.
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    /**
     * Passing true stops casting as well, so the shared CastContext carries no connected session
     * into the next test.
     */
    @After
    fun endSession() = CastContext.getSharedInstance(AppModule.application).sessionManager.endCurrentSession(true)

    @Test
    fun playlistRouteWhileCastingLoadsTheVideoOnTheReceiverAndTheControlsOpen() {
        val activity = VideoJobs.startApp()
        assertTrue(AppModule.castManager.isCastSupported())
        // Casting is supported, but with no session yet the mini controller starts hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cast_mini_controller).visibility)
        // The user picks a device: the stand-in's session manager starts a session.
        val session = CastSession("s1")
        CastContext.getSharedInstance(activity).sessionManager.startSession(session)
        assertTrue(AppModule.castManager.isConnected)

        // The first video's URL goes through the media server's redirect path, yet the receiver is
        // expected to get media/clip.mp4, so the route resolves the redirect before loading.
        val videos = listOf(video("v1", "Primer vídeo", media.url("redirect/clip.mp4")), video("v2", "Segundo vídeo", media.url("media/clip2.mp4")))
        AppModule.eventBus.post(MainActivity.RoutePlaylistEvent("Vídeos", videos, 0))
        val client = session.remoteMediaClient
        // waitFor hands back the block's value once it appears, here the MediaInfo that the route
        // loaded.
        val loaded = waitFor("the video on the receiver") { client.mediaInfo }
        assertEquals(media.url("media/clip.mp4"), loaded.contentId)
        assertEquals("Primer vídeo", loaded.metadata.getString(MediaMetadata.KEY_TITLE))
        assertTrue(AppModule.castManager.isPlaying)
        // The queue may fill after the first load, so this waits until both videos are in
        // queueItems.
        waitFor("the rest of the list queued") { client.queueItems.takeIf { it.size == 2 } }

        // The mini controller on the main screen shows the receiver's media; a tap opens the
        // expanded controls the cast options name, which show it too.
        val mini = activity.findViewById<View>(R.id.cast_mini_controller)
        assertEquals(listOf("Primer vídeo"), StartApp.visibleTexts(mini))
        mini.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        // The started class is looked up by name and cast so that buildActivity accepts it. use
        // closes the controller, which tears the activity down when the block ends.
        Robolectric.buildActivity(Class.forName(opened.component!!.className) as Class<ExpandedControllerActivity>, opened).setup().use {
            // The intent resolves to the app's ExpandedControlsActivity, the subclass that the
            // cast options name.
            assertTrue(it.get() is com.cylara.activities.ExpandedControlsActivity)
            assertEquals(listOf("Primer vídeo"), StartApp.visibleTexts(it.get().window.decorView))
        }
    }

    companion object {
        /**
         * Set in startServers before any test runs and closed in stopServers after the last one.
         */
        private lateinit var content: ContentStandInServer
        private lateinit var media: MediaStandInServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            content = ContentStandInServer()
            media = MediaStandInServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            content.close()
            media.close()
        }
    }
}
