/*
 * Builds the metadata maps reported to Conviva by wrapping a common adapter and adding
 * brand-specific fields on top of the CommonData it produces. Each lifecycle callback returns a
 * new immutable Data copy instead of mutating state, and the two compositing overrides hand the
 * common part to the base class and put an updated one back. Data delegates ConvivaMetadata to its
 * commonData and overrides the content, ad and ad-config maps, which are built lazily from the
 * snapshot's own fields. initialiseAddon must run first, and sessionWillStart and sessionDidStart
 * supply the asset and playout data that the asset name and content map depend on.
 */
package com.sky.core.player.sdk.addon.conviva.metadata.adapters

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.metadata.LiveMetadata
import com.sky.core.player.addon.common.metadata.VodMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.conviva.putAndDefaultToNA
import com.sky.core.player.sdk.addon.conviva.putUnlessNull
import com.sky.core.player.sdk.addon.conviva.data.ConvivaMetadata
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.metadata.CompositingMetadataAdapter

/**
 * The device id and profile id are fixed when the adapter is created and copied into every Data it
 * returns.
 */
internal class ConvivaNowTvMetadataAdapter(
    private val commonMetadataAdapter: AddonMetadataAdapter<CommonConvivaMetadataAdapter.CommonData>,
    private val drmDeviceId: String,
    private val obfuscatedFreewheelProfileId: String,
) : CompositingMetadataAdapter<ConvivaNowTvMetadataAdapter.Data, CommonConvivaMetadataAdapter.CommonData>(commonMetadataAdapter) {

    /**
     * Every copy() makes a new instance with fresh lazy delegates, so the derived maps and asset
     * name are recomputed per snapshot and never go stale. Members not overridden here come from
     * commonData through delegation.
     */
    data class Data(
        val commonData: CommonConvivaMetadataAdapter.CommonData,
        override val playerErrorMetadata: ConvivaMetadata.PlayerErrorMetadata? = null,
        // NowTV specific data
        private val drmDeviceId: String,
        private val obfuscatedFreewheelProfileId: String,
        private val sessionOptions: CommonSessionOptions,
        val adTechnology: String? = null,
        val playoutResponseData: CommonPlayoutResponseData? = null,
        val assetMetadata: AssetMetadata? = null,
    ) :
        ConvivaMetadata by commonData {
        /**
         * Common entries are added first, so any key set below with the same name replaces the
         * common value.
         */
        override val contentMetadata: Map<String, String?> by lazy {
            // "VOD" for on-demand assets, the channel name passed through orDefault for live
            // assets, and "UNKNOWN" when no asset metadata has arrived yet.
            val channelName = when (assetMetadata) {
                is VodMetadata -> "VOD"
                is LiveMetadata -> CommonConvivaMetadataAdapter.orDefault(assetMetadata.channelName)
                else -> "UNKNOWN"
            }
            // Before sessionDidStart there is no playout response, so adsmart is reported as
            // "false".
            val isAdSmartApplicable = when (playoutResponseData?.session) {
                is CommonPlayoutResponseData.Session.SSAIModified -> true
                is CommonPlayoutResponseData.Session.Original -> false
                null -> false
            }
            // The when has no else branch, so adding a playback type fails to compile until it is
            // classed as OTT or STB here.
            val sourceType = when (commonData.playbackType) {
                CommonPlaybackType.Download,
                CommonPlaybackType.Linear,
                CommonPlaybackType.SingleLiveEvent,
                CommonPlaybackType.Preview,
                CommonPlaybackType.Vod,
                CommonPlaybackType.Clip,
                CommonPlaybackType.FullEventReplay -> "OTT"
                CommonPlaybackType.LiveStb,
                CommonPlaybackType.VodStb,
                -> "STB"
            }
            // Only on-demand assets provide a content name.
            val contentName = when (assetMetadata) {
                is VodMetadata -> assetMetadata.programmeName
                else -> null
            }

            buildMap {
                putAll(commonData.contentMetadata)

                put("Conviva.assetName", assetName)
                put("appversion", commonData.applicationVersion)
                put("deviceid", drmDeviceId)
                put("channelname", channelName)
                put("adsmart", isAdSmartApplicable.toString())
                put("source", sourceType)
                put("assetEncInfo", commonData.encodingInfo)
                put("outofhome", true.toString())
                // genre, identifier, season and episode come from the getters below, which read
                // commonData.assetMetadata rather than this snapshot's assetMetadata.
                putUnlessNull("contenttype", genre)
                putUnlessNull("eventid", identifier)
                // Numbers become plain text, so season 3 is sent as "3".
                putUnlessNull("season", seasonNumber?.toString())
                putUnlessNull("episode", episodeNumber?.toString())
                putUnlessNull("contentname", contentName)
            }
        }

        /**
         * The brand-specific keys are added only while commonData carries ad data; with no current
         * ad the map equals the common ad map.
         */
        override val adMetadata: Map<String, String?> by lazy {
            buildMap {
                putAll(commonData.adMetadata)

                commonData.adData?.let { adData ->
                    putAndDefaultToNA("c3.ad.creativeId", adData.creativeId)
                    // Both creative keys receive the same creative id.
                    putAndDefaultToNA("c3.ad.firstCreativeId", adData.creativeId)
                    // Freewheel Fields
                    putUnlessNull("csid", commonData.userMetadata?.siteSection)
                    putUnlessNull("contentname", assetName)
                    putUnlessNull("vcid", obfuscatedFreewheelProfileId)
                    // MediaTailor sessions carry no bootstrap URL
                    if (adTechnology?.contains(AD_TECH_MEDIATAILOR) == true) {
                        remove("bootstrapurl")
                    }
                }
            }
        }

        // Linear/LiveStb: Live-serviceKey-programName
        // SingleLiveEvent: SLE-contentId-programName
        // FullEventReplay: FER-contentId-programName
        // Preview: TRAILER-contentId-SeriesData|programName
        // Vod/VodStb/Download/Clip: contentId-SeriesData|programName
        val assetName: String by lazy {
            // A missing asset name is interpolated as the text "null". Example: Linear with
            // service key "abc" and name "News" gives "Live-abc-News".
            val programName = assetMetadata?.name

            // When serviceKey or contentId is null, the common identifier is used in its place.
            when (commonData.playbackType) {
                CommonPlaybackType.Linear,
                CommonPlaybackType.LiveStb -> "Live-${commonData.serviceKey ?: commonData.identifier}-$programName"
                CommonPlaybackType.SingleLiveEvent -> "SLE-${commonData.contentId ?: commonData.identifier}-$programName"
                CommonPlaybackType.FullEventReplay -> "FER-${commonData.contentId ?: commonData.identifier}-$programName"
                CommonPlaybackType.Vod,
                CommonPlaybackType.VodStb,
                CommonPlaybackType.Download,
                CommonPlaybackType.Clip -> "${commonData.contentId ?: commonData.identifier}-${seriesMetadata}$programName"
                CommonPlaybackType.Preview -> "TRAILER-${commonData.contentId ?: commonData.identifier}-${seriesMetadata}$programName"
            }
        }

        /**
         * Each present part is followed by "|"; with no series metadata the result is empty, so
         * the asset name above becomes "c1-Pilot".
         */
        private val seriesMetadata by lazy {
            buildString {
                assetMetadata?.seriesMetadata?.let { series ->
                    append(series.seriesName?.let { "$it|" } ?: "")
                    append(series.seasonNumber?.let { "S$it|" } ?: "")
                    append(series.episodeNumber?.let { "E$it|" } ?: "")
                }
            }
        }

        /**
         * This overrides the delegated value, so no ad configuration metadata is reported for this
         * brand.
         */
        override val adConfigMetadata: Map<String, Any> = emptyMap()


        private val genre: String?
            get() = commonData.assetMetadata?.genre
        private val identifier: String
            get() = commonData.identifier
        private val seasonNumber: Int?
            get() = commonData.assetMetadata?.seriesMetadata?.seasonNumber
        private val episodeNumber: Int?
            get() = commonData.assetMetadata?.seriesMetadata?.episodeNumber
    }

    // Returns the common metadata of the composed metadata object.
    override fun getCompositedMetadata(metadata: Data): CommonConvivaMetadataAdapter.CommonData = metadata.commonData

    // Composites metadata.
    override fun compositeMetadata(
        metadata: Data,
        state: CommonConvivaMetadataAdapter.CommonData
    ): Data = metadata.copy(commonData = state)

    // Data
    //-------------------------------------------------------------------------
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        options: CommonSessionOptions?,
        metadata: UserMetadata?,
        sessionMetadata: SessionMetadata,
    ): Data {
        // The common adapter is initialised before the null check, so it runs even when the
        // exception below is thrown.
        val commonData = commonMetadataAdapter.initialiseAddon(sessionItem, options, metadata, sessionMetadata)

        if (options == null) {
            throw IllegalStateException("session options can't be null")
        }

        // Asset metadata, playout data and ad technology stay null until the later lifecycle
        // callbacks set them.
        return Data(
            commonData = commonData,
            drmDeviceId = drmDeviceId,
            obfuscatedFreewheelProfileId = obfuscatedFreewheelProfileId,
            sessionOptions = options,
        )
    }

    /**
     * A null argument clears any asset metadata held from before.
     */
    override fun sessionWillStart(metadata: Data, assetMetadata: AssetMetadata?): Data {
        return metadata.copy(assetMetadata = assetMetadata)
    }

    override fun sessionDidStart(
        metadata: Data,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?
    ): Data {
        // The asset metadata passed here replaces the value stored by sessionWillStart.
        return metadata.copy(playoutResponseData = playoutResponseData, assetMetadata = assetMetadata)
    }

    override fun nativePlayerDidError(metadata: Data, error: CommonPlayerError): Data {
        // Native player errors and retries both add the asset name to the common error metadata.
        return addNowTvErrorMetadata(metadata, error)
    }

    override fun sessionWillRetry(metadata: Data, error: CommonPlayerError): Data {
        return addNowTvErrorMetadata(metadata, error)
    }

    /**
     * Takes the error metadata from commonData and adds "Conviva.assetName"; when commonData has
     * none, the snapshot's error metadata becomes null.
     */
    override fun onCdnSwitched(
        metadata: Data,
        failoverUrl: String,
        failoverCdn: String,
        error: CommonPlayerError,
    ): Data = metadata.copy(
        playerErrorMetadata = metadata.commonData.playerErrorMetadata?.let { playerErrorMetadata ->
            playerErrorMetadata.copy(
                errorMetadata = playerErrorMetadata.errorMetadata + mapOf(
                    "Conviva.assetName" to metadata.assetName
                )
            )
        }
    )

    override fun updateAdvertisingConfiguration(
        metadata: Data,
        strategy: AdvertisingStrategy,
        configuration: SSAIConfiguration?,
    ): Data {
        // Both CSAI strategies map to "CSAI" and None maps to "NA". Any other strategy maps to the
        // MediaTailor value only when the configuration is a MediaTailor one, and to null
        // otherwise.
        val newAdTechnology = when (strategy) {
            AdvertisingStrategy.ManualCSAI,
            AdvertisingStrategy.AutomaticCSAI -> AD_TECH_CSAI
            AdvertisingStrategy.None -> AD_TECH_NONE
            else -> (configuration as? SSAIConfiguration.MediaTailor)?.let { AD_TECH_SSAI_MEDIATAILOR }
        }

        return metadata.copy(adTechnology = newAdTechnology)
    }

    override fun updatePrefetchStage(metadata: Data, prefetchStage: PrefetchStage): Data {
        // The nested copy changes only the prefetch stage and keeps every other common field.
        return metadata.copy(commonData = metadata.commonData.copy(prefetchStage = prefetchStage))
    }

    /**
     * Replaces this snapshot's error metadata with the one currently held by commonData.
     */
    override fun onAdError(
        metadata: Data,
        error: CommonPlayerError,
        adData: AdData?,
        adBreak: AdBreakData,
    ): Data = metadata.copy(
        playerErrorMetadata = metadata.commonData.playerErrorMetadata
    )

    // Private
    //-------------------------------------------------------------------------
    private fun addNowTvErrorMetadata(
        data: Data,
        error: CommonPlayerError,
    ): Data = data.copy(
        playerErrorMetadata = data.commonData.playerErrorMetadata?.let { playerErrorMetadata ->
            playerErrorMetadata.copy(
                errorMetadata = playerErrorMetadata.errorMetadata + mapOf(
                    "Conviva.assetName" to data.assetName
                )
            )
        }
    )

    /**
     * AD_TECH_MEDIATAILOR is a substring of AD_TECH_SSAI_MEDIATAILOR, which the contains check in
     * adMetadata relies on.
     */
    companion object {
        private const val AD_TECH_NONE = "NA"
        private const val AD_TECH_CSAI = "CSAI"
        private const val AD_TECH_SSAI_MEDIATAILOR = "SSAI MEDIATAILOR"
        private const val AD_TECH_MEDIATAILOR = "MEDIATAILOR"
    }
}
