/*
 * Plays one VOD session with a single advert through AddonManagerImpl, once with the Adobe media
 * addon and once with Ocellus. It compares what each recorded: the last tracker from
 * Media.getCreatedTrackers() for Adobe and the last client from OcellusClient.createdClients() for
 * Ocellus. injector builds a fresh Kodein graph per configuration, and its addon factory returns
 * only that configuration's addon. playSession starts the session through startedVodSession, then
 * replays the controller's callbacks in a fixed order.
 */
package com.sky.core.player.sdk.addon

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.adobe.marketing.mobile.Media
import com.nbcuni.ocellussdk.client.OcellusClient
import com.sky.core.player.addon.common.AddonConfiguration
import com.sky.core.player.addon.common.AddonReplayableEvent
import com.sky.core.player.addon.common.DateProvider
import com.sky.core.player.addon.common.DateProviderImpl
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.DeviceContextImpl
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdOrigin
import com.sky.core.player.addon.common.ads.AdPlayerType
import com.sky.core.player.addon.common.ads.AdPosition
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdSource
import com.sky.core.player.addon.common.ads.AdStatus
import com.sky.core.player.addon.common.ads.AdStreamType
import com.sky.core.player.addon.common.ads.AdType
import com.sky.core.player.addon.common.data.ObfuscatedPersonaId
import com.sky.core.player.addon.common.data.ObfuscatedProfileId
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.internal.util.NativeLoggerImpl
import com.sky.core.player.addon.common.internal.util.TimeZoneUtils
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.util.ReplayBuffer
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConfiguration
import com.sky.core.player.sdk.addon.ocellus.config.OcellusAddonConfiguration
import com.sky.core.player.sdk.addon.ocellus.config.OcellusEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bindFactory
import org.kodein.di.bindProvider
import org.kodein.di.bindSingleton
import org.robolectric.RobolectricTestRunner

/**
 * What the Adobe media and Ocellus addons report of an ad, the asset's metadata and the content's
 * end (a plain session's start, play, pause, seek and end: SessionAnalyticsAddonTest), through
 * AddonManagerImpl driven as the session controller drives it (as in AddonManagerAnalyticsTest).
 */
@RunWith(RobolectricTestRunner::class)
class AddonManagerAdobeOcellusTest {

    private val device = DeviceContextImpl(ApplicationProvider.getApplicationContext(), "TestPlayer/1.0", "player", "1", "sdk", "1")

    /**
     * The factory binding ignores the AddonFactoryConfiguration it receives and builds the
     * captured configuration's addon against this same di, so the addon resolves the bindings
     * above.
     */
    private fun injector(configuration: AddonConfiguration) = object : AddonInjector {
        override val di: DI = DI {
            bindSingleton<DeviceContext> { device }
            bindSingleton<Application> { ApplicationProvider.getApplicationContext() }
            bindSingleton { AppConfiguration.Proposition.Peacock }
            bindSingleton { AppConfiguration(AppConfiguration.Proposition.Peacock, "test") }
            bindSingleton<DateProvider> { DateProviderImpl() }
            bindSingleton { TimeZoneUtils() }
            bindSingleton(tag = "DRM_DEVICE_ID") { "device-1" }
            bindFactory(tag = "OBFUSCATED_PROFILE_ID") { id: ObfuscatedProfileId -> "profile-$id" }
            bindFactory(tag = "OBFUSCATED_PERSONA_ID") { id: ObfuscatedPersonaId -> "persona-$id" }
            bindFactory { tag: String -> NativeLoggerImpl(tag) as NativeLogger }
            // The addons' async work runs on the IO dispatcher, off the runBlocking thread the
            // test holds.
            bindSingleton<CoroutineScope>(tag = "ASYNC_COROUTINE_SCOPE") { CoroutineScope(Dispatchers.IO) }
            bindSingleton { AddonErrorDispatcher() }
            // bindProvider gives a new ReplayBuffer on each lookup, where the singleton bindings
            // share one instance.
            bindProvider { ReplayBuffer<AddonReplayableEvent>() }
            bindFactory { _: AddonFactoryConfiguration ->
                object : AddonFactory {
                    // Ignores playbackType; each session gets exactly one addon.
                    override fun getAddons(playbackType: CommonPlaybackType) = listOf(configuration.createAddon(di))
                    // There is no advertising addon, which is why Ocellus records no ad start in
                    // its test.
                    override fun getAdvertisingAddOns(
                        playbackType: CommonPlaybackType, sessionOptions: CommonSessionOptions,
                        advertisingConfiguration: AdvertisingConfiguration,
                    ) = emptyList<com.sky.core.player.addon.common.Addon>()
                    override fun sanitizeOptedOutAnalyticsAddonNames(optedOutSdks: Set<String>) = emptySet<String>()
                    override fun getNonOptedOutAnalyticsAddonNames(optedOutSdks: Set<String>) = emptySet<String>()
                } as AddonFactory
            }
        }
    }

    /**
     * One 15 000 advert fills a CSAI mid-roll break at 60 000; the break and the advert share the
     * same AdPosition.
     */
    private val adBreak: AdBreakData = AdPosition(0, 1, AdPositionType.MidRoll).let { position ->
        AdBreakData.Original(
            "b1", listOf(AdData("ad", "ad1", null, 15_000, status = AdStatus.Unwatched, positionWithinAdBreak = position)),
            15_000, position, AdPlayerType.Separate, AdStreamType.Separate, 60_000, AdOrigin(AdType.CSAI, AdSource.Freewheel),
        )
    }

    /** Starts a VOD session with the configured addon, plays it, plays an ad and ends it after the content. */
    private fun playSession(configuration: AddonConfiguration) = runBlocking {
        // Advertising is on and ads on pause are off; the same options go to initialiseSession and
        // sessionDidStart.
        val options = CommonSessionOptions(advertisingEnabled = true, isAdsOnPauseEnabled = false)
        // Returns only after initialiseSession and sessionDidStart have completed, so the
        // callbacks below reach a started session.
        val manager = startedVodSession(injector(configuration), listOf(configuration), options)
        manager.nativePlayerWillPlay()
        // The ad callbacks come in the session controller's order: break start, ad start, ad end,
        // break end. Adobe's expected list mirrors that order.
        manager.onAdBreakStarted(adBreak)
        manager.onAdStarted(adBreak.ads.single(), adBreak)
        manager.onAdEnded(adBreak.ads.single(), adBreak)
        manager.onAdBreakEnded(adBreak)
        // Ending after the content finished is what yields Adobe's complete before sessionEnd and
        // Ocellus's reason "content finished".
        manager.onSessionEndAfterContentFinished()
    }

    @Test
    fun adobeMediaTracksAnAdBreakAndTheContentsCompletion() {
        // Download playback is not reported; the tracker's first call carries Film, the programme
        // name set in startedVodSession.
        playSession(AdobeMediaConfiguration(shouldReportDownloadPlayback = false, adobeAppId = "app-1"))

        assertEquals(
            listOf(
                "sessionStart Film", "play", "AdBreakStart midroll", "AdStart ad", "AdComplete ad", "AdBreakComplete midroll", "complete", "sessionEnd",
            ),
            Media.getCreatedTrackers().last().calls,
        )
    }

    @Test
    fun ocellusRecordsTheAssetAnAdsEndAndWhyTheSessionEnded() {
        // Ocellus's expected list opens with content-1 and Film and reports the playout URL with
        // an empty CDN name. It leaves the content's color space, delivery method and DRM
        // unspecified.
        playSession(OcellusAddonConfiguration(appName = "app", env = OcellusEnvironment.LOCAL))

        // the ad's start is reported only with an advertising addon in the session (none here)

        assertEquals(
            listOf(
                "sessionStarted content-1 Film",
                "ContentChanged(colorSpace=COLOR_SPACE_UNSPECIFIED, contentId=content-1, deliveryMethod=DELIVERY_METHOD_UNSPECIFIED, " +
                    "drm=DRM_UNSPECIFIED, playlistName=null, playlistClipPosition=null)",
                "CdnChanged(cdnName=, url=https://cdn.example/v.mpd)", "Play(position=0)", "Playing(position=0)", "AdEnded",
                "SessionEnded(reason=content finished)", "sessionEnded",
            ),
            OcellusClient.createdClients().last().events,
        )
    }
}
