package com.sky.core.player.sdk.addon.mediaTailor

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.TestOvpIntegrationProvider
import com.sky.core.player.sdk.addon.AdvertisingStrategyProvider
import com.sky.core.player.sdk.addon.SSAIConfigurationProvider
import com.sky.core.player.sdk.ads.AdListener
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.ClientInformation
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.RemoteConfigSettings
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.data.UserMetadata
import com.sky.core.player.sdk.data.VacConfiguration
import com.sky.core.player.sdk.progressiveVodPlayout
import com.sky.core.player.sdk.silentWav
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.TestOverrides
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * E2: a VOD session started from the SDK's entry point, with server-side ads (automatic SSAI through
 * MediaTailor) in the SDK's configuration: the MediaTailor addon asks the VAC stand-in for mt.config,
 * bootstraps the MediaTailor session at the configured host, fetches and parses the tracking data, and
 * the session's ad listener hears the break.
 */
@RunWith(RobolectricTestRunner::class)
class SessionMediaTailorTest {
    private val requests = CopyOnWriteArrayList<String>()

    /** The media: thirty seconds of silence. */
    private val media = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        val wav = silentWav(480_000)
        createContext("/") { exchange -> respond(exchange, wav) }
        start()
    }
    private val mediaUrl = "http://127.0.0.1:${media.address.port}/v1/session/x/silence.wav"

    /** VAC and MediaTailor (bootstrap, then tracking). */
    private val mediaTailor = HttpsStandIn { exchange ->
        requests += "${exchange.requestMethod} ${exchange.requestURI}"
        respond(exchange, when {
            exchange.requestURI.path.startsWith("/vac/") -> """{"mt.config": "cfg1", "globalParameters": {"nw": "1"}}"""
            exchange.requestMethod == "POST" -> """{"manifestUrl": "$mediaUrl", "trackingUrl": "/v1/tracking/x/s1"}"""
            else -> TRACKING
        }.toByteArray())
    }

    @After
    fun stop() {
        media.stop(0)
        mediaTailor.close()
        CoreSDK.setInstance(null)
        TestOverrides.instance.drmSecurityLevel = null
    }

    /** The app's video-platform provider: a VOD playout of the media with the FreeWheel data ad requests are made with. */
    private val provider = object : TestOvpIntegrationProvider() {
        override fun getVodPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {
            @Suppress("UNCHECKED_CAST")
            (callback as Completable<Any>).onComplete(progressiveVodPlayout(mediaUrl, "WAV").copy(
                thirdPartyData = OVP.ThirdParty(null, null, OVP.FreewheelData("user-1", item.contentId, "profile", false)),
            ))
        }
    }

    @Test
    fun aSessionWithServerSideAdsBootstrapsMediaTailorAndTheAdListenerHearsTheBreak() {
        val configuration = Configuration(ClientInformation("user-1", AppConfiguration.Proposition.OneApp, "US")).apply {
            remoteConfigSettings = RemoteConfigSettings("http://127.0.0.1:9")
            vacConfiguration = VacConfiguration("https://${mediaTailor.host}/vac", "player")
            advertisingStrategyProvider = AdvertisingStrategyProvider { AdvertisingStrategy.AutomaticSSAI }
            ssaiConfigurationProvider = SSAIConfigurationProvider { SSAIConfiguration.MediaTailor.AutomaticMediaTailor(mediaTailor.host, enableVAMProxy = false) }
        }
        TestOverrides.instance.drmSecurityLevel = TestOverrides.DrmSecurityLevelTestOverride.L3
        val sdk = CoreSDK.get().apply { register(configuration, ApplicationProvider.getApplicationContext<Application>(), provider) }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = VideoPlayerView(activity).also { activity.setContentView(it) }
        val heard = CopyOnWriteArrayList<AdBreakData>()
        val adListener = object : AdListener {
            override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) { heard += adBreaks }
        }
        val user = UserMetadata("brand", false, "ad-id", "aaid", true, null, false, emptyList(), emptyList(), emptyList(), null, null, null, null, null, null)
        sdk.createPlayerController(view, activity, null).startSession(
            OvpSessionItem("content-1", assetType = PlaybackType.VOD), SessionOptions(), SessionMetadata(userMetadata = user), null, null, listOf(adListener),
        )
        val deadline = System.currentTimeMillis() + 10_000
        while (heard.isEmpty() && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

        assertTrue("$requests", requests[0].startsWith("GET /vac/freewheel-params?") && requests[0].contains("variantId=mediatailor"))
        assertEquals("POST /v1/session/x/silence.wav?mt.config=cfg1", requests[1])
        assertEquals("GET /v1/tracking/x/s1", requests[2])
        val adBreak = heard.single()
        assertEquals(10_000L to 15_000L, adBreak.startTime to adBreak.totalDuration)
        assertEquals("v-1", adBreak.ads.single().identifier)
    }

    private companion object {
        const val TRACKING = """{"avails": [{"availId": "a1", "startTime": "PT10S", "startTimeInSeconds": 10.0,
            "durationInSeconds": 15.0, "adBreakTrackingEvents": [], "nonLinearAdsList": [],
            "ads": [{"adId": "mt-1", "vastAdId": "v-1", "startTimeInSeconds": 10.0, "durationInSeconds": 15.0, "trackingEvents": []}]}],
            "nonLinearAvails": [], "nextToken": null}"""
    }
}
