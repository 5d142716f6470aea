package com.sky.core.player.sdk.addon.mediaTailor

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AddonManagerAction
import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.AddonReplayableEvent
import com.sky.core.player.addon.common.DateProvider
import com.sky.core.player.addon.common.DateProviderImpl
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.sdk.addon.TestDeviceContext
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.data.AdvertisingViews
import com.sky.core.player.addon.common.error.AdBreakRequestError
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.internal.util.NativeLoggerImpl
import com.sky.core.player.addon.common.internal.util.URLEncoder
import com.sky.core.player.addon.common.internal.util.URLEncoderImpl
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.RemoteConfigData
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.util.ReplayBuffer
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData
import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcher
import com.sky.core.player.sdk.addon.AddonErrorDispatcher
import com.sky.core.player.sdk.addon.AddonFactory
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import com.sky.core.player.sdk.addon.AddonManagerImpl
import com.sky.core.player.sdk.addon.AdvertAddonsCreator
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.addon.externalDisplay.ExternalDisplayConfiguration
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelTrackingInteractorImpl
import com.sky.core.player.sdk.addon.mediaTailor.analytics.LivePrerollAnalyticsSessionFactory
import com.sky.core.player.sdk.addon.mediaTailor.analytics.LivePrerollAnalyticsSessionFactoryImpl
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAdTrackingDispatcherFactoryImpl
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAnalyticsSessionFactoryImpl
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAnalyticsSessionListenerArgs
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAnalyticsSessionListenerImpl
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorMainAssetAdRepositoryImpl
import com.sky.core.player.sdk.addon.mediaTailor.network.MediaTailorNetworkServiceImpl
import com.sky.core.player.sdk.addon.networkLayer.NativeNetworkApi
import com.sky.core.player.sdk.addon.networkLayer.NetworkApi
import com.sky.core.player.addon.common.data.ObfuscatedPersonaId
import com.sky.core.player.addon.common.data.ObfuscatedProfileId
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsConfigurationHandler
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsConfigurationHandlerArgs
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsConfigurationHandlerInterface
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.lang.ref.WeakReference
import java.net.InetSocketAddress
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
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
 * E2: server-side ads through MediaTailor. The SDK's addon manager builds the advert addons from an
 * automatic-SSAI configuration through AdvertAddonsCreator (MediaTailorAddon + the ad-break policy
 * addon); the addon bootstraps against a stand-in MediaTailor on this machine, the tracking JSON is
 * fetched and parsed, and the placed breaks reach the session (its AddonManagerDelegate, an ad
 * listener). The container below binds what AddonInjectorImpl's MediaTailor module binds, over the
 * test's HTTP client (see below); VideoAdsConfigurationHandler asks the stand-in's VAC path
 * (AdvertisingConfiguration.vacUrl) for mt.config.
 * MediaTailor URLs are https: the test's HTTP client sends them to the plain-HTTP stand-in.
 */
class MediaTailorAddonSsaiTest {

    private val device: DeviceContext = TestDeviceContext

    private var bootstrapStatus = 200
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += "${exchange.requestMethod} ${exchange.requestURI}"
            when {
                exchange.requestURI.path == "/vac/freewheel-params" ->
                    respond(exchange, 200, """{"mt.config": "cfg1", "globalParameters": {"nw": "1"}}""")
                exchange.requestURI.path.endsWith("/v1/session/x/index.mpd") -> respond(
                    exchange, bootstrapStatus,
                    if (bootstrapStatus == 200) """{"manifestUrl": "/v1/dash/x/index.mpd", "trackingUrl": "/v1/tracking/x/s1"}"""
                    else """{"status": 503, "message": "no ads", "source": "vam", "instanceId": "i"}""",
                )
                else -> respond(exchange, 200, TRACKING)
            }
        }
        start()
    }
    private val proxyEndpoint = "127.0.0.1:${server.address.port}"

    private fun respond(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private val http = OkHttpClient.Builder().addInterceptor { chain ->
        chain.proceed(chain.request().newBuilder().url(chain.request().url.newBuilder().scheme("http").build()).build())
    }.build()

    /** The session as the addons see it. */
    private val received = mutableListOf<Pair<AdBreakDataHolder?, SSAIAdBreakSource?>>()
    private val failovers = mutableListOf<String?>()
    private val session = object : AddonManagerDelegate {
        override fun onAdBreakDataReceived(adBreakDataHolder: AdBreakDataHolder?, adBreakSource: SSAIAdBreakSource?) {
            received += adBreakDataHolder to adBreakSource
        }
        override fun onSSAISessionReleased() {}
        override fun onAddonError(error: Throwable) {}
        override fun onVamSuccess(videoAdsConfigurationResponse: VideoAdsConfigurationResponse?) {}
        override fun onVamError(adBreakRequestError: AdBreakRequestError) {}
        override fun notifyWarning(code: String, message: String) {}
        override fun onAdFailoverReason(code: String?, message: String?) { failovers += message }
        override fun provideAdvertisingViews(): AdvertisingViews? = null
        override fun performAction(addonManagerAction: AddonManagerAction) {}
    }

    private val advertising = AdvertisingConfiguration(
        vacUrl = "http://$proxyEndpoint/vac",
        preferredMediaType = "video/mp4",
        strategyProvider = { AdvertisingStrategy.AutomaticSSAI },
        ssaiConfigurationProvider = { SSAIConfiguration.MediaTailor.AutomaticMediaTailor(proxyEndpoint, enableVAMProxy = false) },
    )

    private val injector: AddonInjector = object : AddonInjector {
        override val di: DI = DI {
            val owner = this@MediaTailorAddonSsaiTest
            bindSingleton<DeviceContext> { device }
            bindSingleton<CoroutineScope>(tag = "ASYNC_COROUTINE_SCOPE") { CoroutineScope(Dispatchers.IO) }
            bindSingleton<URLEncoder> { URLEncoderImpl() }
            bindSingleton<DateProvider> { DateProviderImpl() }
            bindFactory { name: String -> NativeLoggerImpl(name) as NativeLogger }
            bindFactory { mediaType: String -> AdInsertionErrorDispatcher(mediaType) {} }
            bindSingleton { AddonErrorDispatcher() }
            bindProvider { ReplayBuffer<AddonReplayableEvent>() }
            bindSingleton { WeakReference<AddonManagerDelegate>(session) }
            // What AddonInjectorImpl's MediaTailor module binds.
            val network = NativeNetworkApi(device, http)
            bindSingleton<NetworkApi> { network }
            bindSingleton(tag = "PLAYER_NAME") { device.playerName }
            bindFactory(tag = "OBFUSCATED_PROFILE_ID") { _: ObfuscatedProfileId -> "" }
            bindFactory(tag = "OBFUSCATED_PERSONA_ID") { _: ObfuscatedPersonaId -> "" }
            bindFactory { args: VideoAdsConfigurationHandlerArgs ->
                VideoAdsConfigurationHandler(args, advertising.vacUrl, advertising.vacTimeout, WeakReference(session))
                    as VideoAdsConfigurationHandlerInterface
            }
            val logger = NativeLoggerImpl("mediaTailor")
            val mtNetwork = MediaTailorNetworkServiceImpl(network, FreewheelTrackingInteractorImpl(network, device, logger))
            val scope = CoroutineScope(Dispatchers.IO)
            val dispatchers = MediaTailorAdTrackingDispatcherFactoryImpl(mtNetwork, scope, ReplayBuffer(), logger)
            bindSingleton<LivePrerollAnalyticsSessionFactory> { LivePrerollAnalyticsSessionFactoryImpl(logger, dispatchers) }
            bindFactory { args: MediaTailorAdvertServiceFactoryArgs ->
                MediaTailorAdvertServiceFactoryImpl(
                    args.proxyEndpoint, mtNetwork,
                    MediaTailorAnalyticsSessionFactoryImpl(
                        args.proxyEndpoint, mtNetwork, { MediaTailorMainAssetAdRepositoryImpl(device) }, scope, logger, dispatchers,
                    ),
                    MediaTailorAnalyticsSessionListenerImpl(MediaTailorAnalyticsSessionListenerArgs(args.callbackDelegate), owner.injector),
                    scope, device, logger,
                ) as MediaTailorAdvertServiceFactory
            }
            // The SDK's addon factory: its advertising addons come from AdvertAddonsCreator.
            bindFactory { _: AddonFactoryConfiguration ->
                object : AddonFactory {
                    private val creator = object : AdvertAddonsCreator(owner.injector) {
                        override fun getManualSSAIAdvertAddons(advertisingConfig: AdvertisingConfiguration, playbackType: CommonPlaybackType) =
                            emptyList<Addon>()
                    }
                    override fun getAddons(playbackType: CommonPlaybackType) = emptyList<Addon>()
                    override fun getAdvertisingAddOns(
                        playbackType: CommonPlaybackType, sessionOptions: CommonSessionOptions,
                        advertisingConfiguration: AdvertisingConfiguration,
                    ) = creator.getAutomaticSSAIAdvertAddons(advertisingConfiguration, playbackType)
                    override fun sanitizeOptedOutAnalyticsAddonNames(optedOutSdks: Set<String>) = emptySet<String>()
                    override fun getNonOptedOutAnalyticsAddonNames(optedOutSdks: Set<String>) = emptySet<String>()
                } as AddonFactory
            }
        }
    }

    @After
    fun stop() = server.stop(0)

    /** Runs a VOD session's ad set-up as the session does: fetch ads, then start the SSAI session. */
    private fun startSession(): CommonPlayoutResponseData = runBlocking {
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
        val playout = CommonPlayoutResponseData(
            CommonPlayoutResponseData.Session.Original("https://cdn.example/v1/session/x/index.mpd?tok=1"),
            contentId = "content-1", playbackType = CommonPlaybackType.Vod,
        )
        val user = UserMetadata(
            "brand", 0L, false, "ad-id", "aaid", true, null, false, emptyList(), emptyList(), emptyList(),
            null, null, null, null, null, null, null, false, null,
        )
        val sessionData = SessionData(null, null, "cdn", 1920 to 1080, CommonPlaybackType.Vod)
        manager.fetchAds(user, sessionData, null, playout, "content-1", false, false).first()
        manager.sessionDidStart(playout, null, options, false).await()
    }

    @Test
    fun theAddonBootstrapsParsesTrackingAndReportsTheBreakAtItsTimelinePosition() {
        val started = startSession()

        assertEquals(
            "https://$proxyEndpoint/v1/dash/x/index.mpd?mt.config=cfg1",
            started.session.streamUrl,
        )
        assertTrue(requests[0], requests[0].startsWith("GET /vac/freewheel-params?") && requests[0].contains("variantId=mediatailor"))
        assertTrue(requests[1].startsWith("POST /") && requests[1].endsWith("/v1/session/x/index.mpd?mt.config=cfg1"))
        assertEquals("GET /v1/tracking/x/s1", requests[2])
        val (holder, source) = received.single()
        val adBreak = holder!!.adBreaks.single()
        assertEquals(SSAIAdBreakSource.MEDIA_TAILOR_TRACKING, source)
        assertEquals(120_000L to 15_000L, adBreak.startTime to adBreak.totalDuration)
        assertEquals(1, adBreak.ads.size)
    }

    @Test
    fun aFailedBootstrapReportsTheFailoverSourceToTheSessionAndPlacesNoBreaks() {
        bootstrapStatus = 503

        val started = startSession()

        assertEquals(listOf<String?>("vam"), failovers)
        assertTrue(received.isEmpty())
        assertTrue(started.session.streamUrl.endsWith("/v1/session/x/index.mpd?mt.config=cfg1"))
    }

    private companion object {
        const val TRACKING = """{"avails": [{"availId": "a1", "startTime": "PT2M", "startTimeInSeconds": 120.0,
            "durationInSeconds": 15.0, "adBreakTrackingEvents": [], "nonLinearAdsList": [],
            "ads": [{"adId": "mt-1", "vastAdId": "v-1", "startTimeInSeconds": 120.0, "durationInSeconds": 15.0, "trackingEvents": []}]}],
            "nonLinearAvails": [], "nextToken": null}"""
    }
}
