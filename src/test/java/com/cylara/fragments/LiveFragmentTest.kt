package com.cylara.fragments

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import androidx.media.MediaBrowserServiceCompat
import androidx.test.core.app.ApplicationProvider
import com.cylara.ContentStandIn
import com.cylara.EndApp
import com.cylara.R
import com.cylara.StartApp
import com.cylara.activities.PagesRun
import com.cylara.utils.LiveAudioService
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * The live audio screen shows the live page's schedule once its audio service connects.
 * The live tab of the bottom navigation opens it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class LiveFragmentTest {
    @get:Rule val endApp = EndApp()

    @Test
    fun liveScreenShowsTheScheduleFromTheLivePage() {
        val activity = PagesRun.start()
        val service = Robolectric.buildService(LiveAudioService::class.java).create().get()
        // Binding with the media browser service action returns the binder a MediaBrowserCompat
        // client expects.
        val binder = service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        // Registered before the tab opens, so the fragment's bind request receives this binder.
        shadowOf(activity.application).setComponentNameAndServiceForBindService(
            ComponentName(activity, LiveAudioService::class.java), binder)

        activity.binding.navigation.selectedItemId = R.id.bottom_nav_live
        val live = activity.supportFragmentManager.findFragmentByTag("tab_live") as LiveFragment
        assertTrue(PagesRun.until {
            StartApp.visibleTexts(live.requireView()).containsAll(listOf("NOTICIERO DE LA MAÑANA", "DEPORTES AL MEDIODÍA"))
        })
    }

    @Test
    fun withoutNetworkTheLiveScreenShowsItCannotPlay() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Null active network info makes the device look offline, and it is set before the
        // activity starts.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = PagesRun.start()
        val binder = Robolectric.buildService(LiveAudioService::class.java).create().get()
            .onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(activity, LiveAudioService::class.java), binder)
        activity.binding.navigation.selectedItemId = R.id.bottom_nav_live
        val live = activity.supportFragmentManager.findFragmentByTag("tab_live") as LiveFragment
        assertTrue(PagesRun.until {
            "Sin conexión. No se puede reproducir el audio en vivo." in StartApp.visibleTexts(live.requireView())
        })
    }

    companion object {
        @ClassRule @JvmField val content = ContentStandIn()
    }
}
