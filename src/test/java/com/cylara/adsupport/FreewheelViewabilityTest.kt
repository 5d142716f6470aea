/*
 * Builds a FreewheelAdManager inside a plain Robolectric activity, with a listener that only
 * counts timeToPlay calls and a minimal analytics object. It then checks three things through the
 * log and the counter. The constructor must already log that the Moat FreeWheel extension loaded.
 * begin, once the looper idles, must call timeToPlay exactly once. dispose must log exactly one
 * Stopping line under FWTrackerManager.
 */
package com.cylara.adsupport

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.cylara.analytics.MediaPlayerAnalytics
import com.cylara.analytics.MediaScreen
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.model.structures.Video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowLog

/**
 * The ad manager registers the viewability extension, FreeWheel loads it into the ad
 * context and stops it with the context. (The FreeWheel stand-in has no ad server, so no slot
 * plays: the events themselves are in FWTrackerManagerTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
class FreewheelViewabilityTest {

    @Test
    fun theAdContextLoadsTheTrackerExtensionAndStopsItOnDispose() {
        // Only timeToPlay is counted; the other listener methods are left empty.
        var timeToPlay = 0
        val listener = object : FreewheelAdManager.Listener {
            override fun onPrepared() {}
            override fun onStart(adDuration: Long) {}
            override fun onPause() {}
            override fun onResume() {}
            override fun onEnd() {}
            override fun timeToPlay() { timeToPlay++ }
        }
        val analytics = object : MediaPlayerAnalytics {
            override val playerName = "test"
            override val progress = 0L
            // Any MediaScreen value will do, so the first one is taken.
            override val mediaScreen = MediaScreen.values().first()
        }
        val config = FreewheelAdManager.ConfigData("http://localhost/ad", 1, "profile", 1, 2, 1, 3, null, "live", "vod")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = FreewheelAdManager(mapOf(), config, FrameLayout(activity), listener, analytics,
            NBCVideoInfo(Video(), "noticias", 0), 360, 640)
        // Checked before begin, so loading the extension happens during construction.
        assertTrue(ShadowLog.getLogsForTag("Viewability").any { it.msg == "[SUCCESS] Moat FreeWheel extension loaded" })

        manager.begin()
        // The looper is paused, so what begin posts only runs here, before timeToPlay is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, timeToPlay)  // no ads: straight to the content
        manager.dispose()
        // A count of exactly 1 shows that dispose stops the tracker once and no more.
        assertEquals(1, ShadowLog.getLogsForTag("FWTrackerManager").count { it.msg.endsWith("Stopping") })
    }
}
