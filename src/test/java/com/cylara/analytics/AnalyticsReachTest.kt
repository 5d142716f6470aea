package com.cylara.analytics

import android.app.Application
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.adobe.marketing.mobile.Media
import com.adobe.marketing.mobile.MobileCore
import com.chartbeat.androidsdk.Tracker
import com.cylara.ContentStandIn
import com.cylara.EndApp
import com.cylara.R
import com.cylara.StartApp
import com.cylara.activities.MainActivity
import com.cylara.fragments.ProfileFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashlyticsKey
import com.cylara.model.api.JsonFetcher
import com.cylara.model.structures.NBCAudioInfo
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.model.structures.Video
import com.cylara.utils.DebugHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowLog

/** Page views, clicks, the launch and video events reach each analytics component; crash keys the crash manager. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class AnalyticsReachTest {
    @get:Rule val endApp = EndApp()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Listens on the app's bus for the components' debug messages (Nielsen, heartbeat). */
    class BusMessages {
        val messages = mutableListOf<String>()
        fun onEvent(event: DebugHelper.MessageEvent) {
            messages += event.message
        }
    }

    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun theTrackerHandsEachEventToEveryComponentItHolds() {
        val bus = BusMessages().also { AppModule.eventBus.register(it) }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.pref_key_onboarded), true).commit()
        val activity = StartApp.launchLauncherActivity(app, Bundle()) as MainActivity
        StartApp.runMainLooper(0.5)
        // Launch: mParticle's launch event and the install id as a crash key
        assertTrue(logged("mParticle").any { it.startsWith("event Launch") })
        assertTrue(logged("Crashlytics").any { it.startsWith("custom key ${CrashlyticsKey.INSTALL_ID.value}=") })
        // Page view: the home front, with the tracking its response gives (cover.json)
        assertTrue(MobileCore.getTrackedCalls().toString(), MobileCore.getTrackedCalls().any { it.startsWith("state home ") })

        // Page view: the profile tab
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.bottom_nav_profile
        StartApp.runMainLooper(0.2)
        assertTrue(MobileCore.getTrackedCalls().toString(), MobileCore.getTrackedCalls().any { it.startsWith("state ") && "settings" in it })
        assertTrue(bus.messages.toString(), bus.messages.any { it.startsWith("Nielsen trackPage - ") && "settings" in it })
        assertTrue(logged("mParticle").any { it.startsWith("event Page View") })
        assertEquals("nbcnews://tab/me", Tracker.getViewId())
        // A page opened from the tab (its about row) names the tab, the page left, as its previous page
        val profile = activity.supportFragmentManager.findFragmentByTag("tab_profile") as ProfileFragment
        profile.findPreference<Preference>(app.getString(R.string.pref_key_about))!!.performClick()
        val about = MobileCore.getTrackedCalls().last { it.startsWith("state tab:settings:webview ") }
        assertTrue(about, Regex("previous page name=tab:settings[,}]").containsMatchIn(about))
        // Back on the home tab: the home front's page view again
        val homeViews = MobileCore.getTrackedCalls().count { it.startsWith("state home ") }
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.bottom_nav_home
        StartApp.runMainLooper(0.2)
        assertEquals(homeViews + 1, MobileCore.getTrackedCalls().count { it.startsWith("state home ") })

        // Click: the notifications row
        profile.findPreference<Preference>(app.getString(R.string.pref_key_notifications))!!.performClick()
        assertTrue(MobileCore.getTrackedCalls().any { it.startsWith("action ${AnalyticsAction.SYSTEM_NOTIFICATIONS.value}") })

        // Video: a clip's load reaches the heartbeat, mParticle, Comscore and Chartbeat
        val video = AppModule.objectMapper.readValue("""{"type":"video","id":"v1","headline":"Resumen",
            "tracking":{"chartbeat":{"url":"cylara://video/v1","headline":"Resumen"},"comscore":{"ns_st_ci":"v1"}}}""", Video::class.java)
        val player = object : VideoPlayerAnalytics {
            override val playerName = "test"
            override val videoInfo = NBCVideoInfo(video, "section", 0)
            override val progress = 0L
            override val mediaScreen = MediaScreen.NORMAL
        }
        AppModule.eventTracker.trackActionClipLoad(player, player.videoInfo)
        assertTrue(bus.messages.contains("Heartbeat trackSessionStart - Resumen"))
        assertTrue(logged("mParticle").any { it.startsWith("event VOD Clip Start") })
        assertTrue(com.comscore.Analytics.isUxActive())
        assertEquals("cylara://video/v1", Tracker.getViewId())
        // Comscore's clip (with the user's consent, which an earlier test may have refused) carries the video's comScore labels, as the player hands them on.
        AppModule.eventTracker.setUserConsent(true)
        AppModule.eventTracker.trackStreamingAnalyticsClip(player.videoInfo.comscore)
        assertTrue(bus.messages.toString(), bus.messages.contains("Comscore clip video {ns_st_ci=v1}"))

        // Crash keys: the last story read
        AppModule.eventTracker.trackStoryLoaded("https://news.example/a")
        assertTrue(logged("Crashlytics").contains("custom key ${CrashlyticsKey.LAST_ARTICLE_URL.value}=https://news.example/a"))
        // A feed's "not modified" answer, as the fetcher throws it, is not recorded as a crash.
        val recorded = logged("Crashlytics").count { it == "recorded exception" }
        AppModule.crashManager.reportNonfatal(JsonFetcher.NoNewDataException("Not modified"), "feed")
        assertEquals(recorded, logged("Crashlytics").count { it == "recorded exception" })
        AppModule.eventBus.unregister(bus)
    }

    @Test
    fun anAudioPlayersEventsGoToItsOwnHeartbeatSession() {
        val uxActive = com.comscore.Analytics.isUxActive()
        val audio = object : AudioPlayerAnalytics {
            override val playerName = "test"
            override val audioInfo = NBCAudioInfo("http://localhost/radio.m3u8", "Radio", "Radio en vivo", emptyMap())
            override val progress = 0L
            override val mediaScreen = MediaScreen.FOREGROUND
        }
        val video = AppModule.objectMapper.readValue("""{"type":"video","id":"v2","headline":"Noticiero"}""", Video::class.java)
        val player = object : VideoPlayerAnalytics {
            override val playerName = "test"
            override val videoInfo = NBCVideoInfo(video, "section", 0)
            override val progress = 0L
            override val mediaScreen = MediaScreen.NORMAL
        }
        try {
            // The audio session start opens an audio session on its heartbeat, which hears the play
            AppModule.eventTracker.trackActionAudioSessionStart(audio)
            val audioTracker = Media.getCreatedTrackers().last()
            AppModule.eventTracker.trackActionAudioPlay()
            assertEquals(listOf("sessionStart Radio", "play"), audioTracker.calls)
            // A clip loaded over the audio ends its tracking: a late audio pause leaves the clip's session alone
            AppModule.eventTracker.trackActionClipLoad(player, player.videoInfo)
            AppModule.eventTracker.trackActionAudioPause()
            assertEquals(listOf("sessionStart Noticiero"), Media.getCreatedTrackers().last().calls)
        } finally {
            // The shared tracker is left with nothing playing, and Comscore's activity as it was.
            AppModule.eventTracker.trackActionAudioUnload()
            AppModule.eventTracker.trackActionClipUnload(player.videoInfo)
            if (uxActive) com.comscore.Analytics.notifyUxActive() else com.comscore.Analytics.notifyUxInactive()
        }
    }

    companion object {
        @ClassRule @JvmField val content = ContentStandIn()
    }
}
