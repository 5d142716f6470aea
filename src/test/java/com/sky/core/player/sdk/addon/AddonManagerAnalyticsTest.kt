/*
 * Drives AddonManagerImpl through VOD sessions, each test picking one analytics addon through
 * configurations. It compares the events recorded on StreamingAnalytics for comScore, AdSession
 * for Open Measurement, AppSdkRecords for Nielsen and ConvivaAnalytics for Conviva. A shared
 * Kodein graph supplies the manager's dependencies and an addon factory that turns the
 * AddonFactoryConfiguration it receives into addons. startedVodSession, at the end, starts each
 * session as the session controller does, and the tests then replay player and ad callbacks in the
 * controller's order. Conviva reports on its own threads, so the conviva helper idles those
 * loopers before any read.
 */
package com.sky.core.player.sdk.addon

import androidx.test.core.app.ApplicationProvider
import com.comscore.streaming.StreamingAnalytics
import com.sky.core.player.addon.common.AddonReplayableEvent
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
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.metadata.VodMetadata
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.RemoteConfigData
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.util.ReplayBuffer
import com.sky.core.player.sdk.addon.comScore.ComScoreConfiguration
import com.sky.core.player.sdk.addon.conviva.ConvivaConfiguration
import com.sky.core.player.sdk.addon.externalDisplay.ExternalDisplayConfiguration
import com.sky.core.player.sdk.addon.openMeasurement.OpenMeasurementConfiguration
import com.sky.core.player.sdk.addon.openMeasurement.util.ResourceReader
import com.iab.omid.library.nbcuni1.Omid
import com.iab.omid.library.nbcuni1.adsession.AdSession
import com.sky.core.player.addon.common.ads.AdVerificationData
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.AddonConfiguration
import com.sky.core.player.addon.common.DateProvider
import com.sky.core.player.addon.common.DateProviderImpl
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.internal.util.NativeLoggerImpl
import com.sky.core.player.sdk.addon.nielsen.NielsenConfiguration
import com.torvetia.app.sdk.AppSdkRecords
import com.conviva.sdk.ConvivaAnalytics
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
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
 * The analytics addons' rules a plain session (SessionAnalyticsAddonTest: start, play, pause, seek,
 * end) does not reach — ads, asset metadata, player metrics, muted errors — through AddonManagerImpl,
 * driven as SessionControllerImpl drives it. The addons come from the configuration's
 * AddonConfigurations, as the SDK's addon factory builds them.
 */
@RunWith(RobolectricTestRunner::class)
class AddonManagerAnalyticsTest {

    private val device = DeviceContextImpl(ApplicationProvider.getApplicationContext(), "TestPlayer/1.0", "player", "1", "sdk", "1")
    /**
     * Defaults to comScore; a test that needs another addon reassigns this before calling
     * startedSession, which reads it at call time.
     */
    private var configurations: List<AddonConfiguration> = listOf(ComScoreConfiguration(publisherId = "1234567", publisherSecret = "s"))

    /**
     * One graph serves every test. Unlike the Adobe and Ocellus test, its factory reads the addon
     * list from the configuration the manager hands it, which startedVodSession fills from
     * configurations.
     */
    private val injector = object : AddonInjector {
        override val di: DI = DI {
            bindSingleton<DeviceContext> { device }
            bindSingleton { AppConfiguration.Proposition.Peacock }
            bindSingleton { AppConfiguration(AppConfiguration.Proposition.Peacock, "test") }
            bindSingleton<DateProvider> { DateProviderImpl() }
            bindSingleton(tag = "BUILD_CONFIG_DEBUG") { true }
            bindFactory { tag: String -> NativeLoggerImpl(tag) as NativeLogger }
            // The addons' async work runs on the IO dispatcher, off the runBlocking thread.
            bindSingleton<CoroutineScope>(tag = "ASYNC_COROUTINE_SCOPE") { CoroutineScope(Dispatchers.IO) }
            bindSingleton { AddonErrorDispatcher() }
            // A new ReplayBuffer on each lookup, where the singletons share one instance.
            bindProvider { ReplayBuffer<AddonReplayableEvent>() }
            // the measurement SDK's service script, as the app's assets would hold it
            bindSingleton<ResourceReader> { ResourceReader { name, ext -> "/* $name.$ext */" } }
            // Ignores playbackType and builds every listed configuration's addon against this
            // graph. It returns no advertising addon, so the Conviva test calls
            // onReportAdBreakStarted and onReportAdStarted itself.
            bindFactory { configuration: AddonFactoryConfiguration ->
                object : AddonFactory {
                    override fun getAddons(playbackType: CommonPlaybackType) =
                        configuration.addonConfigurations.map { it.createAddon(di) }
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
     * A CSAI mid-roll at 60 000 with one 15 000 advert, skippable after 5. The advert carries one
     * verification script, so Open Measurement has a vendor resource to load.
     */
    private fun midRoll(): AdBreakData {
        val position = AdPosition(0, 1, AdPositionType.MidRoll)
        val verification = AdVerificationData("vendor", "https://verify.example/v.js", "p=1")
        val ad = AdData(
            "ad", "ad1", null, 15_000, status = AdStatus.Unwatched, positionWithinAdBreak = position, skipOffset = 5,
            adVerificationData = listOf(verification),
        )
        return AdBreakData.Original(
            "b1", listOf(ad), 15_000, position, AdPlayerType.Separate, AdStreamType.Separate, 60_000,
            AdOrigin(AdType.CSAI, AdSource.Freewheel),
        )
    }

    /**
     * Advertising is on and ads on pause are off for every test.
     */
    private val options = CommonSessionOptions(advertisingEnabled = true, isAdsOnPauseEnabled = false)

    private suspend fun startedSession() = startedVodSession(injector, configurations, options)

    @Test
    fun comScoreSwitchesToTheAdsMetadataForAnAdAndBackToTheAssetsContentMetadata() = runBlocking {
        val manager = startedSession()
        val adBreak = midRoll()

        // There is no onAdBreakStarted here. The expected list shows comScore switching to the
        // advert's metadata and playing after the ad's start, ending the ad, then returning to the
        // content's metadata and playing again.
        manager.onAdStarted(adBreak.ads.single(), adBreak)
        manager.onAdEnded(adBreak.ads.single(), adBreak)
        manager.onAdBreakEnded(adBreak)

        assertEquals(
            listOf(
                "createPlaybackSession", "setMetadata:advertisement:212", "notifyPlay", "notifyEnd", "setMetadata:content:112", "notifyPlay",
            ),
            StreamingAnalytics.getCreated().last().events,
        )
    }

    @Test
    fun openMeasurementMeasuresTheAdPlayedInASession() = runBlocking {
        // Set before startedSession, so this session builds only the Open Measurement addon.
        configurations = listOf(OpenMeasurementConfiguration("partner", "1.0"))
        // activated at the app's start, as activation waits on the main thread this test runs on
        Omid.activate(ApplicationProvider.getApplicationContext())
        val manager = startedSession()
        val adBreak = midRoll()
        val ad = adBreak.ads.single()

        manager.nativePlayerWillPlay()
        manager.nativePlayerWillPause() // outside an ad: nothing to measure
        manager.nativePlayerWillPlay()
        manager.onAdBreakStarted(adBreak)
        manager.onAdStarted(ad, adBreak)
        // A pause and play inside the ad become pause and resume on the ad session, unlike the
        // pause before the break.
        manager.nativePlayerWillPause()
        manager.nativePlayerWillPlay()
        // 4 000 of 15 000 is past a quarter (3 750) but short of half (7 500), so firstQuartile is
        // the only quartile expected.
        manager.onAdPositionUpdate(4_000, 15_000, ad, adBreak)
        manager.onAdEnded(ad, adBreak)
        manager.onAdBreakEnded(adBreak)
        // A seek after the break adds nothing to the ad session's events.
        manager.nativePlayerWillSeek(30_000)
        manager.onSessionEndAfterContentFinished()

        // The last ad session created is this test's; its context holds the advert's one
        // verification script, keyed by vendor.
        val session = AdSession.created.last()
        assertEquals("vendor", session.context.verificationScriptResources.single().vendorKey)
        // start:15.0 matches the advert's 15 000 divided by 1 000, and loaded reports the skip
        // offset as skippable and gives the break's mid-roll position.
        assertEquals(
            listOf(
                "start", "loaded:skippable=true,position=MIDROLL", "start:15.0:1.0", "impression", "pause", "resume",
                "firstQuartile", "complete", "finish",
            ),
            session.events,
        )
    }

    @Test
    fun nielsenMeasuresAnAdWithItsOwnMetadataAndPlayhead() = runBlocking {
        // Nielsen only; its records are keyed by its app id P-APP.
        configurations = listOf(NielsenConfiguration(appId = "P-APP", sfcode = "dcr"))
        val manager = startedSession()
        val adBreak = midRoll()
        val ad = adBreak.ads.single()

        manager.nativePlayerWillPlay()
        // 30 000 shows up below as playhead 30, in whole seconds.
        manager.playbackCurrentTimeChanged(30_000, 30_000)
        manager.onAdBreakStarted(adBreak)
        manager.onAdStarted(ad, adBreak)
        // The advert's own position of 4 000 gives playhead 4, separate from the content's 30.
        manager.onAdPositionUpdate(4_000, 4_000, ad, adBreak)
        manager.onAdEnded(ad, adBreak)
        manager.onAdBreakEnded(adBreak)
        manager.onSessionEndAfterContentFinished()

        // Each record is cut before " {" so that only its name is compared.
        val records = AppSdkRecords.of("P-APP").map { it.substringBefore(" {") }
        assertEquals(
            listOf(
                "play", "metadata", "playhead 30", "stop", "metadata", "playhead 4", "stop", "metadata", "end",
            ),
            records,
        )
        // Record 4 is the second metadata, sent for the ad, and it names the advert ad1.
        assertEquals(true, AppSdkRecords.of("P-APP")[4].contains("\"assetid\":\"ad1\""))
    }

    @Test
    fun convivaReportsThePlayersMetricsAndAnAdBreakAndReleasesAtTheEnd() = runBlocking {
        // Conviva with a gateway URL; no customer key remains after the session's end.
        configurations = listOf(ConvivaConfiguration("customer-key", "https://gateway.example"))
        val manager = startedSession()
        val adBreak = midRoll()
        val ad = adBreak.ads.single()

        manager.nativePlayerWillPlay()
        // 2 000 reappears as Conviva.playback_head_time:2000 once the metrics are requested.
        manager.playbackCurrentTimeChanged(2_000, 2_000)
        // Conviva builds its analytics on its own thread, so the helper idles that thread's looper
        // before taking the last one built.
        val analytics = conviva { ConvivaAnalytics.getBuilt().last() }
        analytics.requestMetrics() // the SDK asks for the player's metrics
        conviva { } // and gets them before the player goes on
        manager.onAdBreakStarted(adBreak)
        manager.onReportAdBreakStarted(adBreak) // reported as the advertising addon (none here) reports it
        manager.onAdStarted(ad, adBreak)
        manager.onReportAdStarted(ad, adBreak)
        manager.onAdEnded(ad, adBreak)
        manager.onAdBreakEnded(adBreak)
        // Read before the session ends, so release is absent from this list and is checked
        // separately below.
        val events = conviva { analytics.events }
        manager.onSessionEndAfterContentFinished()

        assertEquals(
            listOf(
                "playbackRequested", "playerInfo", "contentInfo", "Conviva.playback_state:PLAYING",
                "Conviva.playback_head_time:2000", "Conviva.playback_frame_rate:0", "adBreakStarted:CLIENT_SIDE", "ad:adLoaded", "ad:adStarted:ad1",
                "ad:Conviva.playback_state:PLAYING", "ad:Conviva.playback_bitrate:-1", "ad:adEnded", "adBreakEnded",
            ),
            events,
        )
        // The stream URL is the playout URL that startedVodSession gives.
        assertEquals("https://cdn.example/v.mpd", analytics.contentInfo["Conviva.streamUrl"])
        assertEquals(true, "release" in analytics.events) // released at the session's end
        assertEquals(null, ConvivaAnalytics.getCustomerKey())
    }

    @Test
    fun convivaLeavesOutMutedErrorsAndTheBufferingOfAnAudioTrackChange() = runBlocking {
        // No gateway URL, and MUTED is listed as a code Conviva leaves out.
        configurations = listOf(ConvivaConfiguration("customer-key", null, mutedErrorCodes = listOf("MUTED")))
        val manager = startedSession()
        val analytics = conviva { ConvivaAnalytics.getBuilt().last() }

        manager.nativePlayerWillSetAudioTrack()
        manager.nativePlayerIsBuffering() // the new track loading
        manager.nativePlayerWillPlay()
        // Buffering after play is not tied to the track change, and it is reported.
        manager.nativePlayerIsBuffering()
        // Its code is muted, so nothing is reported.
        manager.nativePlayerDidError(CommonPlayerError("MUTED", "ignored"))
        // A non-fatal error is reported as a WARNING, with its code and message joined by " - ".
        manager.nativePlayerDidError(CommonPlayerError("E1", "timeout", isFatal = false))

        assertEquals(
            listOf(
                "Conviva.playback_state:PLAYING", "Conviva.playback_state:BUFFERING", "error:WARNING:E1 - timeout",
            ),
            conviva { analytics.events }.drop(3), // playbackRequested, playerInfo, contentInfo
        )
    }

    /**
     * Lets the addon's own reporting thread run what it was given (and what that posted in turn),
     * then reads [result].
     */
    private fun <T> conviva(result: () -> T): T {
        // Runs two passes because work run in the first may post more to these loopers, which the
        // second pass then runs. The main looper and the loopers of finished threads are skipped.
        repeat(2) {
            ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() && it.thread.isAlive }
                .forEach { shadowOf(it).idle() }
        }
        // Read only after both passes, on the test's thread.
        return result()
    }
}

/** A VOD session ("content-1", "Film") started on a new AddonManagerImpl, as the session controller starts it. */
internal suspend fun startedVodSession(
    injector: AddonInjector, configurations: List<AddonConfiguration>, options: CommonSessionOptions,
): AddonManagerImpl {
    // content-1 as a VOD item; the playout and Ocellus's events repeat this id.
    val item = CommonSessionItem("content-1", CommonPlaybackType.Vod, null)
    // Not prefetched, with remote config data all null or false.
    val metadata = SessionMetadata(PrefetchStage.NotApplicable, RemoteConfigData(null, null, null, null, false), null, null, null)
    // External display is off, and the test's configurations are passed as addonConfigurations,
    // which the injector's factory turns into the session's addons.
    val manager = AddonManagerImpl(
        injector,
        AddonFactoryConfiguration(
            null, AppConfiguration(AppConfiguration.Proposition.Peacock, "test"),
            DisplayAddonsConfiguration(ExternalDisplayConfiguration(enabled = false)), null, configurations,
        ),
    )
    // This playout URL is what Ocellus's CdnChanged and Conviva's streamUrl report.
    val playout = CommonPlayoutResponseData(
        CommonPlayoutResponseData.Session.Original("https://cdn.example/v.mpd"), contentId = "content-1",
        playbackType = CommonPlaybackType.Vod,
    )
    // The programme name Film is what Adobe's sessionStart and Ocellus's sessionStarted report.
    val asset = VodMetadata(null, null, null).apply { programmeName = "Film" }
    // initialiseSession and sessionDidStart are awaited, with sessionWillStart run between them,
    // so the manager is returned with its session started.
    manager.initialiseSession(item, options, null, metadata).await()
    manager.sessionWillStart(asset)
    manager.sessionDidStart(playout, asset, options, false).await()
    return manager
}
