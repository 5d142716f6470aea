package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AddonReplayableEvent
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.internal.util.NativeLoggerImpl
import com.sky.core.player.addon.common.internal.util.URLEncoder
import com.sky.core.player.addon.common.internal.util.URLEncoderImpl
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.RemoteConfigData
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.util.ReplayBuffer
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicyAddonImpl
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakSeekRules
import com.sky.core.player.sdk.addon.externalDisplay.ExternalDisplayConfiguration
import com.sky.core.player.sdk.addon.freewheel.FreewheelAddon
import com.sky.core.player.sdk.addon.freewheel.parser.FreewheelParser
import com.sky.core.player.sdk.addon.freewheel.parser.FreewheelParserImpl
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelInteractor
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelInteractorArgs
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelInteractorImpl
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelTrackingInteractor
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelTrackingInteractorImpl
import com.sky.core.player.sdk.addon.networkLayer.NativeNetworkApi
import com.sky.core.player.sdk.addon.networkLayer.NetworkApi
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kodein.di.DI
import org.kodein.di.bindFactory
import org.kodein.di.bindProvider
import org.kodein.di.bindSingleton
import org.kodein.di.instance

/**
 * E1: client-side ads for a VOD session, driven through AddonManagerImpl as SessionControllerImpl
 * drives it (the SDK's session is not in the build yet): the session's addons start, the
 * advertising addons (ad-break policy + FreeWheel) join, the VMAP comes from a stand-in ad server
 * on this machine, and ad events go back through the manager to the addons.
 */
class AddonManagerCsaiTest {

    private val device: DeviceContext = TestDeviceContext

    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestURI.path
            val bytes = if (exchange.requestURI.path == "/ad/g/1") vmap().toByteArray() else ByteArray(0)
            exchange.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    private fun vmap() = """<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
        <vmap:AdBreak breakId="pre" breakType="linear" timeOffset="start">
          <vmap:AdSource id="1"><vmap:VASTAdData><VAST version="3.0"><Ad id="a1"><InLine><AdTitle>A</AdTitle>
            <Impression>$base/track/impression</Impression>
            <Creatives><Creative id="c1"><Linear><Duration>00:00:20</Duration>
              <MediaFiles><MediaFile type="video/mp4">https://cdn.example/a1.mp4</MediaFile></MediaFiles>
            </Linear></Creative></Creatives></InLine></Ad></VAST></vmap:VASTAdData></vmap:AdSource>
          <vmap:TrackingEvents><vmap:Tracking event="breakStart">$base/track/breakStart</vmap:Tracking></vmap:TrackingEvents>
        </vmap:AdBreak></vmap:VMAP>"""

    /** An app's own addon (as an AddonConfiguration would give), recording what reaches it. */
    private val breaksAtStart = mutableListOf<AdBreakData>()
    private val appAddon = object : Addon {
        override fun name() = "recorder"
        override fun initialiseAddon(
            sessionItem: CommonSessionItem, sessionOptions: CommonSessionOptions?,
            userMetadata: UserMetadata?, sessionMetadata: SessionMetadata,
        ) = true
        override fun onAdBreaksForPlaybackStartReceived(adBreaks: List<AdBreakData>) { breaksAtStart += adBreaks }
    }

    private val advertising = AdvertisingConfiguration(
        vacUrl = "$base/vac",
        preferredMediaType = "video/mp4",
        strategyProvider = { AdvertisingStrategy.AutomaticCSAI },
    )

    private val injector = object : AddonInjector {
        override val di: DI = DI {
            bindSingleton<DeviceContext> { device }
            bindSingleton<NetworkApi> { NativeNetworkApi(device, OkHttpClient()) }
            bindSingleton<CoroutineScope>(tag = "ASYNC_COROUTINE_SCOPE") { CoroutineScope(Dispatchers.IO) }
            bindSingleton<URLEncoder> { URLEncoderImpl() }
            bindSingleton<FreewheelParser> { FreewheelParserImpl(device) }
            bindFactory { name: String -> NativeLoggerImpl(name) as NativeLogger }
            bindSingleton<FreewheelTrackingInteractor> { FreewheelTrackingInteractorImpl(instance(), instance(), NativeLoggerImpl("tracking")) }
            bindFactory { args: FreewheelInteractorArgs -> FreewheelInteractorImpl(args) as FreewheelInteractor }
            bindFactory { mediaType: String -> AdInsertionErrorDispatcher(mediaType) {} }
            bindSingleton { AddonErrorDispatcher() }
            bindProvider { ReplayBuffer<AddonReplayableEvent>() }
            // The SDK's addon factory would build these from the configuration (AdvertAddonsCreator's
            // automatic CSAI list: the ad-break policy addon, then FreewheelAddon).
            bindFactory { configuration: AddonFactoryConfiguration ->
                object : AddonFactory {
                    override fun getAddons(playbackType: CommonPlaybackType) = listOf<Addon>(appAddon)
                    override fun getAdvertisingAddOns(
                        playbackType: CommonPlaybackType, sessionOptions: CommonSessionOptions,
                        advertisingConfiguration: AdvertisingConfiguration,
                    ) = listOf<Addon>(
                        AdBreakPolicyAddonImpl(AdBreakSeekRules()),
                        FreewheelAddon(
                            null, advertisingConfiguration.freewheelBootstrapTimeout,
                            advertisingConfiguration.freewheelImpressionTimeout,
                            advertisingConfiguration.preferredMediaType, injectorOwner(),
                        ),
                    )
                    override fun sanitizeOptedOutAnalyticsAddonNames(optedOutSdks: Set<String>) = emptySet<String>()
                    override fun getNonOptedOutAnalyticsAddonNames(optedOutSdks: Set<String>) = emptySet<String>()
                } as AddonFactory
            }
        }
    }

    @Suppress("FunctionName")
    private fun injectorOwner(): AddonInjector = injector

    @After
    fun stop() = server.stop(0)

    @Test
    fun aVodSessionGetsItsBreaksFromTheAdServerAndReportsTheBreakAndTheAdBack() = runBlocking {
        val item = CommonSessionItem("content-1", CommonPlaybackType.Vod, null)
        val options = CommonSessionOptions(advertisingEnabled = true, isAdsOnPauseEnabled = false)
        val metadata = SessionMetadata(PrefetchStage.NotApplicable, RemoteConfigData(null, null, null, null, false), null, null, null)
        val manager = AddonManagerImpl(
            injector,
            AddonFactoryConfiguration(
                advertising, AppConfiguration(AppConfiguration.Proposition.Peacock, "test"),
                DisplayAddonsConfiguration(ExternalDisplayConfiguration(enabled = false)), null, emptyList(),
            ),
        )

        manager.initialiseSession(item, options, null, metadata).await()
        manager.initialiseAdvertAddons(item, options, null, advertising, metadata)
        val vac = VideoAdsConfigurationResponse(baseUrlIpv4 = "$base/ad/g/1?", globalParameters = linkedMapOf("nw" to "1"))
        val adBreak = manager.fetchAds(vac).adBreaks.single()
        manager.onAdBreakStarted(adBreak)
        manager.onAdStarted(adBreak.ads.single(), adBreak)

        val deadline = System.currentTimeMillis() + 5_000
        while (requests.size < 3 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(listOf(20_000L), adBreak.ads.map { it.duration })
        assertEquals(listOf("/ad/g/1", "/track/breakStart", "/track/impression"), requests.sorted())
        assertTrue(breaksAtStart.single() === adBreak)
    }
}
