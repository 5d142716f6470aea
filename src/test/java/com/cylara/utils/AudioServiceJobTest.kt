package com.cylara.utils

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.cylara.EndApp
import com.cylara.injection.AppModule
import com.cylara.model.structures.LiveResponse
import com.cylara.video.VideoJobs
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** Job C6: live audio in the background service, with its media notification and actions. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class AudioServiceJobTest {
    @get:Rule val endApp = EndApp()

    @Test
    fun liveAudioPlaysInTheServiceWithItsNotificationAndThePauseAction() {
        VideoJobs.startApp()
        // What the live tab's page load keeps in the model store: the live audio stream.
        AppModule.modelStore.liveData = AppModule.objectMapper.readValue(
            """{"liveAudio": {"title": "Radio en vivo", "description": "Noticias de la mañana",
                "streamUrl": "${media.url("redirect/stream.mp3")}"}}""", LiveResponse::class.java)

        // The live tab starts the service and asks it to play (the play intent its controls send).
        val context = ApplicationProvider.getApplicationContext<Context>()
        val controller = Robolectric.buildService(AudioService::class.java).create()
        val service = controller.get()
        fun send(action: String) {
            service.onStartCommand(Intent(context, AudioService::class.java).setAction(action), 0, 1)
            VideoJobs.run(100)
        }
        send(AudioService.ACTION_PLAY)
        waitFor("the stream playing") { service.audioPlayer.takeIf { it.isPlaying } }
        assertEquals(media.url("media/stream.mp3"), service.audioPlayer.currentMediaItem?.localConfiguration?.uri.toString())

        val notification = shadowOf(context.getSystemService(NotificationManager::class.java))
            .getNotification(AudioService.NOTIFICATION_ID)
        assertEquals("Radio en vivo", notification.extras.getCharSequence("android.title")?.toString())
        assertTrue(notification.actions.isNotEmpty())

        // The notification's pause action comes back to the service as an intent.
        send(AudioService.ACTION_PAUSE)
        assertFalse(service.audioPlayer.isPlaying)
        // Live audio starts again from the stream (not from where it paused).
        val requests = media.requests.size
        send(AudioService.ACTION_PLAY)
        waitFor("the stream playing again") { service.audioPlayer.takeIf { it.isPlaying } }
        assertTrue(media.requests.size > requests)
        controller.destroy()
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
