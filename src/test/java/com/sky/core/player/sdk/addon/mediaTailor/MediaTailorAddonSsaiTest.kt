/*
 * Runs AddonManagerImpl, built from the SDK's injector and factory, through session set-up, ad
 * fetch and session start. The HTTPS server answers the VAC path with an mt.config value and every
 * other request with a 503 error. The delegate records failover messages and received break data.
 * The test then checks those records and the stream URL of the started session.
 */
package com.sky.core.player.sdk.addon.mediaTailor

import com.sky.core.player.addon.common.AddonManagerAction
import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.data.AdvertisingViews
import com.sky.core.player.addon.common.error.AdBreakRequestError
import com.sky.core.player.addon.common.factory.AppConfiguration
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
import com.sky.core.player.sdk.addon.AddonManagerImpl
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.addon.TestDeviceContext
import com.sky.core.player.sdk.addon.di.AddonInjectorImpl
import com.sky.core.player.sdk.addon.externalDisplay.ExternalDisplayConfiguration
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The error path of server-side ads through MediaTailor (the session with MediaTailor is SessionMediaTailorTest): when the MediaTailor
 * bootstrap fails, the addon reports the error response's source as the failover reason, places no
 * breaks, and the session keeps the bootstrap URL it was given. The addons come from the SDK's own
 * addon container (AddonInjectorImpl) for an automatic-SSAI configuration.
 */
class MediaTailorAddonSsaiTest {

    /**
     * Paths under /vac/ get mt.config "cfg1". Anything else, the bootstrap included, gets status
     * 503 with an error body whose source is "vam".
     */
    private val mediaTailor = HttpsStandIn { exchange ->
        if (exchange.requestURI.path.startsWith("/vac/")) respond(exchange, """{"mt.config": "cfg1"}""".toByteArray())
        else respond(exchange, """{"status": 503, "message": "no ads", "source": "vam", "instanceId": "i"}""".toByteArray(), 503)
    }

    /** The session as the addons see it. */
    private val received = mutableListOf<AdBreakDataHolder?>()
    /**
     * Only the message argument is kept; the code argument is ignored.
     */
    private val failovers = mutableListOf<String?>()
    /**
     * Passed to the injector through a WeakReference; this field keeps it reachable for the test.
     */
    private val session = object : AddonManagerDelegate {
        override fun onAdBreakDataReceived(adBreakDataHolder: AdBreakDataHolder?, adBreakSource: SSAIAdBreakSource?) { received += adBreakDataHolder }
        override fun onSSAISessionReleased() {}
        override fun onAddonError(error: Throwable) {}
        override fun onVamSuccess(videoAdsConfigurationResponse: VideoAdsConfigurationResponse?) {}
        override fun onVamError(adBreakRequestError: AdBreakRequestError) {}
        override fun notifyWarning(code: String, message: String) {}
        override fun onAdFailoverReason(code: String?, message: String?) { failovers += message }
        override fun provideAdvertisingViews(): AdvertisingViews? = null
        override fun performAction(addonManagerAction: AddonManagerAction) {}
    }

    /**
     * close also restores the trust store properties that HttpsStandIn set.
     */
    @After
    fun stop() = mediaTailor.close()

    @Test
    fun aFailedBootstrapReportsTheFailoverSourceToTheSessionAndPlacesNoBreaks() = runBlocking {
        // The VAC and the MediaTailor host are the same server, used for automatic SSAI through
        // MediaTailor without the VAM proxy.
        val advertising = AdvertisingConfiguration(
            vacUrl = "https://${mediaTailor.host}/vac",
            preferredMediaType = "video/mp4",
            strategyProvider = { AdvertisingStrategy.AutomaticSSAI },
            ssaiConfigurationProvider = { SSAIConfiguration.MediaTailor.AutomaticMediaTailor(mediaTailor.host, enableVAMProxy = false) },
        )
        val app = AppConfiguration(AppConfiguration.Proposition.Peacock, "test")
        // External display detection is off, so the factory configuration adds no display addon to
        // the session.
        val manager = AddonManagerImpl(
            AddonInjectorImpl(TestDeviceContext, app, advertising, emptyMap<Any, Any>(), emptyMap<Any, Any>(), null, WeakReference(session)),
            AddonFactoryConfiguration(advertising, app, DisplayAddonsConfiguration(ExternalDisplayConfiguration(enabled = false)), null, emptyList()),
        )
        val item = CommonSessionItem("content-1", CommonPlaybackType.Vod, null)
        val options = CommonSessionOptions(advertisingEnabled = true, isAdsOnPauseEnabled = false)
        val metadata = SessionMetadata(PrefetchStage.NotApplicable, RemoteConfigData(null, null, null, null, false), null, null, null)
        // The session is set up and awaited before the advert addons are set up for it.
        manager.initialiseSession(item, options, null, metadata).await()
        manager.initialiseAdvertAddons(item, options, null, advertising, metadata)
        // The original session URL is on a different host; only its path is carried into the
        // started stream URL.
        val playout = CommonPlayoutResponseData(
            CommonPlayoutResponseData.Session.Original("https://cdn.example/v1/session/x/index.mpd"),
            contentId = "content-1", playbackType = CommonPlaybackType.Vod,
        )
        val user = UserMetadata(
            "brand", 0L, false, "ad-id", "aaid", true, null, false, emptyList(), emptyList(), emptyList(),
            null, null, null, null, null, null, null, false, null,
        )
        // first suspends until the fetch emits once and then stops collecting.
        manager.fetchAds(user, SessionData(null, null, "cdn", 1920 to 1080, CommonPlaybackType.Vod), null, playout, "content-1", false, false).first()
        // await gives the started session, whose streamUrl is checked below.
        val started = manager.sessionDidStart(playout, null, options, false).await()

        // One failover, and its message is the "source" field of the 503 body.
        assertEquals(listOf<String?>("vam"), failovers)
        // No break data reached the delegate.
        assertTrue(received.isEmpty())
        // The configured host replaces the original one and the path stays. mt.config=cfg1 from
        // the VAC answer is added as the query.
        assertEquals("https://${mediaTailor.host}/v1/session/x/index.mpd?mt.config=cfg1", started.session.streamUrl)
    }
}
