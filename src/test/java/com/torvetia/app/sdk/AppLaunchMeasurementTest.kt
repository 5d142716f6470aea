/*
 * Drives AppLaunchMeasurementManager's foreground and background calls under Robolectric, moving
 * the clock with ShadowSystemClock, and reads the launch pings kept in the SDK instance's record
 * store. A second test checks two things: a missing appid makes an instance invalid, and only the
 * opt-out link stops recording.
 */
package com.torvetia.app.sdk

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppLaunchMeasurementTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun launchPingsReachTheMasterInstanceAndAnExpiredSessionReportsItsLength() {
        val sdk = AppSdk(context, JSONObject().put("appid", "APP1")) { _, _, _ -> }
        val store = sdk.appContext.recordStore

        // The first foreground call adds one launch ping, with crashflag 0.
        AppLaunchMeasurementManager.appInForeground(context)
        val first = JSONArray(store.launchPingData)
        assertEquals(1, first.length())
        assertEquals(0, first.getJSONObject(0).getInt("crashflag"))

        // Robolectric's clock is moved forward, so the 10 s of foreground time passes without
        // waiting.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        AppLaunchMeasurementManager.appInBackground(context)
        // Six minutes in background is past the five-minute session timeout.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6))
        AppLaunchMeasurementManager.appInForeground(context)

        val pings = JSONArray(store.launchPingData)
        // The last ping reports 10 s, the foreground time, not the six minutes spent in
        // background.
        assertEquals(10L, pings.getJSONObject(pings.length() - 1).getLong("totalduration"))
        assertEquals(1, AppLaunchMeasurementManager.getSessionState())
    }

    @Test
    fun optOutLinkStopsRecordingAndOtherUrlsChangeNothing() {
        var events = 0
        // A config without appid makes the instance invalid and calls the listener exactly once.
        assertFalse(AppSdk(context, JSONObject()) { _, _, _ -> events++ }.isValid)
        assertEquals(1, events)

        val sdk = AppSdk(context, JSONObject().put("appid", "APP2")) { _, _, _ -> }
        sdk.play("channel")
        // An ordinary https link is refused and changes nothing; only the app-SDK scheme link opts
        // out.
        assertFalse(sdk.userOptOut("https://example.com/1"))
        assertTrue(sdk.userOptOut("nielsenappsdk://1"))
        sdk.play("ignored")
        // The play after the opt-out is not recorded, so only the first play remains.
        assertEquals(listOf("play channel"), sdk.appContext.recordStore.records)
    }
}
