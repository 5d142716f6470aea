/*
 * Checks that AddonManagerImpl, given addons from a Kodein injector whose factory returns a fixed
 * list, drops opted-out addons, lets only one advertising addon take a slot, and runs an addon's
 * metadata adapter before its own event method. The manager is built over that injector and a
 * minimal factory configuration. Each test then awaits initialiseSession before asserting
 * anything, so initialisation has finished before its results or later events are checked.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AddonReplayableEvent
import com.sky.core.player.addon.common.AdvertisingAddon
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.AdBreakResponse
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.error.AddonInitialisationError
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.metadata.AssetMetadata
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
import com.sky.core.player.sdk.addon.externalDisplay.ExternalDisplayConfiguration
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.metadata.AddonWithMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.kodein.di.DI
import org.kodein.di.bindFactory
import org.kodein.di.bindProvider
import org.kodein.di.bindSingleton

class AddonManagerImplTest {

    /**
     * An addon named by its constructor argument whose initialisation always reports success; it
     * is open so Advert can extend it.
     */
    private open class Plain(private val name: String) : Addon {
        override fun name() = name
        override fun initialiseAddon(
            sessionItem: CommonSessionItem, sessionOptions: CommonSessionOptions?,
            userMetadata: UserMetadata?, sessionMetadata: SessionMetadata,
        ) = true
    }

    /**
     * Also implements AdvertisingAddon, so the manager counts it against the advertising slot;
     * both fetchAds overloads return empty break data.
     */
    private class Advert(name: String) : Plain(name), AdvertisingAddon {
        override suspend fun fetchAds(response: VideoAdsConfigurationResponse) = AdBreakDataHolder.empty()
        override suspend fun fetchAds(
            userMetadata: UserMetadata?, videoMetadata: SessionData?, assetMetadata: AssetMetadata?,
            metadata: CommonPlayoutResponseData, vpaid: String?, isLive: Boolean, appName: String?,
            appVersion: String?, accountId: String?, lowPrioritySession: Boolean, oxygen: Boolean,
        ) = AdBreakResponse(metadata, AdBreakDataHolder.empty())
    }

    /**
     * Builds a manager over a fresh DI graph on each call, so tests share no scope, error
     * dispatcher or buffer.
     */
    private fun manager(addons: List<Addon>) = AddonManagerImpl(
        object : AddonInjector {
            override val di = DI {
                // The scope is bound under this tag, so a lookup without it or under another tag
                // finds nothing.
                bindSingleton<CoroutineScope>(tag = "ASYNC_COROUTINE_SCOPE") { CoroutineScope(Dispatchers.IO) }
                bindSingleton { AddonErrorDispatcher() }
                // bindProvider hands out a new ReplayBuffer on every retrieval, unlike the
                // singletons above it.
                bindProvider { ReplayBuffer<AddonReplayableEvent>() }
                // The factory ignores the configuration it is keyed by and returns the same object
                // whatever configuration is passed.
                bindFactory { _: AddonFactoryConfiguration ->
                    object : AddonFactory {
                        // Returns the given list for every playback type; getAdvertisingAddOns is
                        // empty, so advertising addons arrive only through this list.
                        override fun getAddons(playbackType: CommonPlaybackType) = addons
                        override fun getAdvertisingAddOns(
                            playbackType: CommonPlaybackType, sessionOptions: CommonSessionOptions,
                            advertisingConfiguration: AdvertisingConfiguration,
                        ) = emptyList<Addon>()
                        // Returns the opted-out names unchanged, leaving the opt-out set from the
                        // session options as given.
                        override fun sanitizeOptedOutAnalyticsAddonNames(optedOutSdks: Set<String>) = optedOutSdks
                        // Reports no analytics addon as non-opted-out; only getAddons decides
                        // which addons exist.
                        override fun getNonOptedOutAnalyticsAddonNames(optedOutSdks: Set<String>) = emptySet<String>()
                    } as AddonFactory
                }
            }
        },
        AddonFactoryConfiguration(
            null, AppConfiguration(AppConfiguration.Proposition.Peacock, "test"),
            DisplayAddonsConfiguration(ExternalDisplayConfiguration(enabled = false)), null, emptyList(),
        ),
    )

    @Test
    fun anOptedOutAddonIsSkippedAndASecondAdvertisingAddonFindsNoVacantSlot() = runBlocking {
        val session = manager(listOf(Plain("conviva"), Plain("comscore"), Advert("freewheel"), Advert("other")))
            .initialiseSession(
                CommonSessionItem("c", CommonPlaybackType.Vod, null),
                CommonSessionOptions(advertisingEnabled = true, isAdsOnPauseEnabled = false, optedOutSdks = setOf("conviva")),
                null,
                SessionMetadata(PrefetchStage.NotApplicable, RemoteConfigData(null, null, null, null, false), null, null, null),
            ).await()

        // The kept addons stay in factory order: "comscore", then "freewheel"; the opt-out leaves
        // no gap and no error.
        assertEquals(listOf("comscore", "freewheel"), session.addons.map { it.name() })
        // single() fails on zero or on several errors, so this also proves the opted-out addon
        // added none.
        val error = session.initialisationError.single() as AddonInitialisationError
        assertEquals("other" to "No vacant slots for this type of addon", error.addonName to error.message)
    }

    /** Counts plays in its metadata; the addon records the count it sees when told of a play. */
    private class Counting : AddonWithMetadata<Int>(object : AddonMetadataAdapter<Int> {
        /**
         * The metadata starts at 0 when the session initialises.
         */
        override fun initialiseAddon(
            sessionItem: CommonSessionItem, sessionOptions: CommonSessionOptions?,
            userMetadata: UserMetadata?, sessionMetadata: SessionMetadata,
        ) = 0
        /**
         * Session start leaves the count as it was.
         */
        override fun sessionDidStart(metadata: Int, playoutResponseData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?) = metadata
        /**
         * Each play turns the count n into n + 1.
         */
        override fun nativePlayerWillPlay(metadata: Int) = metadata + 1
    }) {
        // Holds the metadata value the addon saw at each play, in order.
        val seen = mutableListOf<Int?>()
        override fun name() = "counting"
        override fun initialiseAddon(
            sessionItem: CommonSessionItem, sessionOptions: CommonSessionOptions?,
            userMetadata: UserMetadata?, sessionMetadata: SessionMetadata,
        ) = true
        // Reads metadata at call time; the expected [1, 2] shows the adapter's increment has
        // already run when this is called.
        override fun nativePlayerWillPlay() { seen += metadata }
    }

    @Test
    fun anAddonWithMetadataSeesItsAdapterUpdateBeforeEachEvent() = runBlocking {
        val addon = Counting()
        val manager = manager(listOf(addon))
        // Awaiting initialisation first means both plays reach an addon whose metadata is already
        // set to 0.
        manager.initialiseSession(
            CommonSessionItem("c", CommonPlaybackType.Vod, null),
            CommonSessionOptions(advertisingEnabled = false, isAdsOnPauseEnabled = false),
            null,
            SessionMetadata(PrefetchStage.NotApplicable, RemoteConfigData(null, null, null, null, false), null, null, null),
        ).await()
        manager.nativePlayerWillPlay()
        manager.nativePlayerWillPlay()

        assertEquals(listOf<Int?>(1, 2), addon.seen)
    }
}
