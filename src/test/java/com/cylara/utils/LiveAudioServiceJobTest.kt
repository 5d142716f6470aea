package com.cylara.utils

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.session.ISessionCallback
import android.media.session.ISessionManager
import android.media.session.MediaSessionManager
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.view.View
import androidx.media.MediaBrowserServiceCompat
import com.cylara.ContentStandIn
import com.cylara.EndApp
import com.cylara.R
import com.cylara.activities.PagesRun
import com.cylara.video.VideoJobs.waitFor
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The live tab's play control plays the live page's audio stream in LiveAudioService (the
 * tab's media browser asks the service's media session to play from the stream's URI), with its
 * media notification; the control stops it again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class LiveAudioServiceJobTest {
    @get:Rule val endApp = EndApp()

    /** [real] with the calls [answer] takes (a non-null answer); the rest go to [real]. */
    private inline fun <reified T : Any> wrap(real: T, crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            val given = args ?: emptyArray()
            answer(method.name, given) ?: method.invoke(real, *given)
        } as T

    /**
     * The system's part that Robolectric's media session service lacks: a controller's
     * play-from-URI and stop reach the session's callback, as the system's session record hands them on.
     */
    private fun sessionsHearTheirControllers(context: Context) {
        val manager = context.getSystemService(MediaSessionManager::class.java)
        val service = MediaSessionManager::class.java.getDeclaredField("mService").apply { isAccessible = true }
        val system = service.get(manager) as ISessionManager
        service.set(manager, wrap(system) { name, args ->
            if (name != "createSession") return@wrap null
            val callback = args[1] as ISessionCallback
            val session = system.createSession(args[0] as String, callback, args[2] as String, args[3] as Bundle?, args[4] as Int)
            wrap(session) { sessionCall, _ ->
                if (sessionCall != "getController") return@wrap null
                wrap(session.controller) { call, a ->
                    when (call) {
                        "playFromUri" -> callback.onPlayFromUri(a[0] as String, Process.myPid(), Process.myUid(), a[1] as Uri, a[2] as Bundle?)
                        "stop" -> callback.onStop(a[0] as String, Process.myPid(), Process.myUid())
                        else -> null
                    }
                }
            }
        })
    }

    @Test
    fun theLiveTabsPlayControlPlaysTheStreamInTheServiceWithItsNotificationAndStopsIt() {
        val activity = PagesRun.start()
        // The host's part: the platform player knows the live page's stream, the system binds the
        // tab's media browser to the service and hands the controller's calls to its session.
        val stream = Uri.parse("http://localhost:${content.port}/media/radio.m3u8")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, stream), ShadowMediaPlayer.MediaInfo(3_600_000, 100))
        sessionsHearTheirControllers(activity.application)
        val controller = Robolectric.buildService(LiveAudioService::class.java).create()
        val service = controller.get()
        shadowOf(activity.application).setComponentNameAndServiceForBindService(
            ComponentName(activity, LiveAudioService::class.java), service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))

        activity.binding.navigation.selectedItemId = R.id.bottom_nav_live
        val live = activity.supportFragmentManager.findFragmentByTag("tab_live")!!
        val control = live.requireView().findViewById<View>(R.id.control)
        waitFor("the play control") { control.takeIf { it.hasOnClickListeners() } }

        control.performClick()
        // The player was given the stream (the platform player knows no other source).
        waitFor("the stream playing") { service.audioPlayer.takeIf { it.isPlaying } }
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        waitFor("the notification's stop action") { notifications.getNotification(723872)?.actions?.firstOrNull()?.title?.takeIf { it == "Stop" } }
        assertEquals("Radio Noticias en vivo", notifications.getNotification(723872).extras.getCharSequence("android.title")?.toString())

        control.performClick()
        waitFor("the notification's play action") { notifications.getNotification(723872)?.actions?.firstOrNull()?.title?.takeIf { it == "Play" } }
        assertFalse(service.audioPlayer.isPlaying)
        controller.destroy()
    }

    companion object {
        @ClassRule @JvmField val content = ContentStandIn()
    }
}
