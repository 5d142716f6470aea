/*
 * The server is built and started in a property initializer. It answers the VAC path with a
 * FreeWheel configuration whose status is set by vacStatus, answers the ad path with a one-break
 * VMAP, and records every request URI. fetchAds() drives AddonManagerImpl through
 * initialiseSession, initialiseAdvertAddons and fetchAds, and returns the first progress value
 * emitted. The assertions read three records: the request URIs, the failover reasons sent to the
 * delegate, and the addon errors caught by the app's own addon. JUnit creates a new instance for
 * each test, so the server, vacStatus and all recorded lists start fresh every time.
 */
package com.sky.core.player.sdk.addon.videoAdsConfiguration

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AddonConfiguration
import com.sky.core.player.addon.common.AddonManagerAction
import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.data.AdvertisingViews
import com.sky.core.player.addon.common.data.ObfuscatedProfileId
import com.sky.core.player.addon.common.error.AdBreakRequestError
import com.sky.core.player.addon.common.error.AddonError
import com.sky.core.player.addon.common.error.AddonLoadingError
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.RemoteConfigData
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.addon.AddonManagerImpl
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.addon.TestDeviceContext
import com.sky.core.player.sdk.addon.di.AddonInjectorImpl
import com.sky.core.player.sdk.addon.externalDisplay.ExternalDisplayConfiguration
import com.sun.net.httpserver.HttpServer
import java.lang.ref.WeakReference
import java.net.InetSocketAddress
import java.util.Collections
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Client-side ads with their video ads configuration: the FreeWheel addon that the SDK's addon factory builds for an
 * automatic-CSAI session (through the injector's NowTvAdvertAddonsCreator) asks the injector's
 * VideoAdsConfigurationHandler for the configuration, from a stand-in
 * VAC server on this machine (AdvertisingConfiguration.vacUrl), and fetches the VMAP at the base URL
 * that configuration names. A failing VAC server reaches the session's addons as a loading error.
 */
class VideoAdsConfigurationHandlerTest {

    private val device: DeviceContext = TestDeviceContext
    /**
     * The handler reads this on every VAC request, so a test that sets it before fetchAds()
     * changes only the VAC response.
     */
    private var vacStatus = 200
    /**
     * The list is synchronized because the server threads add to it while the test thread reads
     * it.
     */
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestURI.toString()
            // baseUrlIpv4 points back at this server's /ad/g/1 and ends in "?", so the VMAP
            // request's query parameters follow straight after it.
            val (status, body) = when (exchange.requestURI.path) {
                "/vac/freewheel-params" -> vacStatus to
                    """{"baseUrlIpv4": "$base/ad/g/1?", "globalParameters": {"nw": "1"}, "keyValues": {"k": "v"}}"""
                "/ad/g/1" -> 200 to VMAP
                else -> 200 to ""
            }
            val bytes = body.toByteArray()
            // A length of -1 tells HttpServer that there is no body, which is the case for the
            // empty default response.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    /**
     * The strategy lambda returns AutomaticCSAI whatever it is given.
     */
    private val advertising = AdvertisingConfiguration(
        vacUrl = "$base/vac",
        preferredMediaType = "video/mp4",
        strategyProvider = { AdvertisingStrategy.AutomaticCSAI },
    )

    /**
     * Each entry is stored as "code message".
     */
    private val failovers = mutableListOf<String?>()
    /**
     * The injector holds this delegate only through a WeakReference. This field keeps the strong
     * reference that keeps it alive.
     */
    private val session = object : AddonManagerDelegate {
        override fun onAdBreakDataReceived(adBreakDataHolder: AdBreakDataHolder?, adBreakSource: SSAIAdBreakSource?) {}
        override fun onSSAISessionReleased() {}
        override fun onAddonError(error: Throwable) {}
        override fun onVamSuccess(videoAdsConfigurationResponse: VideoAdsConfigurationResponse?) {}
        override fun onVamError(adBreakRequestError: AdBreakRequestError) {}
        override fun notifyWarning(code: String, message: String) {}
        override fun onAdFailoverReason(code: String?, message: String?) { failovers += "$code $message" }
        override fun provideAdvertisingViews(): AdvertisingViews? = null
        override fun performAction(addonManagerAction: AddonManagerAction) {}
    }

    /** An app's own addon, recording the addon errors that reach the session's addons. */
    private val errors = mutableListOf<AddonError>()
    /**
     * initialiseAddon returns true, so the addon stays in the session and receives onAddonError.
     */
    private val appAddon = object : Addon {
        override fun name() = "recorder"
        override fun initialiseAddon(
            sessionItem: CommonSessionItem, sessionOptions: CommonSessionOptions?,
            userMetadata: UserMetadata?, sessionMetadata: SessionMetadata,
        ) = true
        override fun onAddonError(error: AddonError) { errors += error }
    }

    private val app = AppConfiguration(AppConfiguration.Proposition.Peacock, "test")

    /** The session's addon injector as the SDK builds it (AddonComponentsModule's constructor reference). */
    private val injector: AddonInjector = AddonInjectorImpl(
        deviceContext = device,
        appConfiguration = app,
        advertisingConfiguration = advertising,
        obfuscatedProfileIds = mapOf(ObfuscatedProfileId.Freewheel to "profile-Freewheel"),
        obfuscatedPersonaIds = emptyMap<Any, Any>(),
        weakPlayerReference = WeakReference(session),
    )

    @After
    fun stop() = server.stop(0)

    /** A VOD session's ad set-up as the session runs it: addons, advert addons, then fetchAds. */
    private fun fetchAds(): AddonManager.AdsFetchProgress = runBlocking {
        val item = CommonSessionItem("content-1", CommonPlaybackType.Vod, null)
        val options = CommonSessionOptions(advertisingEnabled = true, isAdsOnPauseEnabled = false)
        val metadata = SessionMetadata(PrefetchStage.NotApplicable, RemoteConfigData(null, null, null, null, false), null, null, null)
        // Uses the same advertising and app configurations as the injector. The app's addon is
        // added through an AddonConfiguration factory.
        val manager = AddonManagerImpl(
            injector,
            AddonFactoryConfiguration(
                advertising, app, DisplayAddonsConfiguration(ExternalDisplayConfiguration(enabled = false)), null,
                listOf(AddonConfiguration { appAddon }),
            ),
        )
        // Session initialisation is awaited before the advert addons are created.
        manager.initialiseSession(item, options, null, metadata).await()
        manager.initialiseAdvertAddons(item, options, null, advertising, metadata)
        // The 90_500L and listOf("a", "b") match the query's videoDurationInSeconds=90 (the
        // fraction dropped) and accountSegment=a|b.
        val user = UserMetadata(
            "brand", 90_500L, false, "ad-id", "aaid", true, null, false, listOf("a", "b"), emptyList(), emptyList(),
            null, null, null, null, null, null, null, false, null,
        )
        val playout = CommonPlayoutResponseData(
            CommonPlayoutResponseData.Session.Original("https://cdn.example/v.mpd"),
            contentId = "content-1", playbackType = CommonPlaybackType.Vod,
        )
        // first() takes only the first progress value. Both tests cast it to Ready.
        manager.fetchAds(user, SessionData(null, null, "cdn", 1920 to 1080, CommonPlaybackType.Vod), null, playout, "content-1", false, false).first()
    }

    @Test
    fun theFreewheelAddonGetsItsConfigurationFromTheVacServerAndTheBreaksFromTheAdServerItNames() {
        // The cast throws if the first value emitted is anything other than Ready.
        val ready = fetchAds() as AddonManager.AdsFetchProgress.Ready

        // The VAC request has to be the first one made.
        val vac = requests.first()
        assertTrue(vac, vac.startsWith("/vac/freewheel-params?"))
        // The segments are joined with '|' and URL-encoded as %7C. The user agent comes from
        // TestDeviceContext, with its '/' encoded as %2F.
        listOf("platform=ANDROID", "streamType=Vod", "videoDurationInSeconds=90", "accountSegment=a%7Cb",
            "obfuscatedFreewheelProfileId=profile-Freewheel", "httpUserAgent=TestPlayer%2F1.0").forEach {
            assertTrue(it, vac.contains(it))
        }
        // The second request is the VMAP, carrying the configuration's global parameter nw=1.
        assertTrue(requests[1], requests[1].startsWith("/ad/g/1?") && requests[1].contains("nw=1"))
        // The VMAP's Duration of 00:00:20 becomes 20_000 ms.
        assertEquals(listOf(20_000L), ready.adBreakResponse.adBreakDataHolder.adBreaks.single().ads.map { it.duration })
        assertTrue(errors.isEmpty())
    }

    @Test
    fun aVacServerErrorReachesTheSessionsAddonsAsTheFreewheelAddonsLoadingErrorAndNoBreaksAreFetched() {
        // Only the VAC path returns 500; the VMAP path would still return 200.
        vacStatus = 500

        val ready = fetchAds() as AddonManager.AdsFetchProgress.Ready

        assertTrue(ready.adBreakResponse.adBreakDataHolder.adBreaks.isEmpty())
        // Only the VAC request is made, which shows the VMAP was never requested.
        assertEquals(1, requests.size)
        // The failure reaches the delegate once, with code ADS_FAILOVER and message "vam".
        assertEquals(listOf<String?>("ADS_FAILOVER vam"), failovers)
        val error = errors.single() as AddonLoadingError
        assertEquals("freewheel" to "vam", error.name to error.message)
    }

    private companion object {
        /**
         * One pre-roll break holding one 20-second linear ad, whose MediaFile type matches
         * preferredMediaType "video/mp4".
         */
        const val VMAP = """<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
            <vmap:AdBreak breakId="pre" breakType="linear" timeOffset="start">
              <vmap:AdSource id="1"><vmap:VASTAdData><VAST version="3.0"><Ad id="a1"><InLine><AdTitle>A</AdTitle>
                <Creatives><Creative id="c1"><Linear><Duration>00:00:20</Duration>
                  <MediaFiles><MediaFile type="video/mp4">https://cdn.example/a1.mp4</MediaFile></MediaFiles>
                </Linear></Creative></Creatives></InLine></Ad></VAST></vmap:VASTAdData></vmap:AdSource>
            </vmap:AdBreak></vmap:VMAP>"""
    }
}
