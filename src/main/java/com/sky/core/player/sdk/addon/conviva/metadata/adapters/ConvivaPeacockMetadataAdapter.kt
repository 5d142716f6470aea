/*
 * Builds the Conviva metadata for a playback session by wrapping a shared common adapter's data in
 * a `Data` record that adds playout, asset, ad-configuration and error details. Each lifecycle
 * callback takes the current `Data` and returns a changed copy. `getCompositedMetadata` and
 * `compositeMetadata` let the compositing base class read and replace the common part.
 * `initialiseAddon` must run first, because it creates the `Data` that every other callback
 * receives. Error callbacks start from the error metadata held by the common data and add the
 * asset name, failed CDNs, stream variant and ads-failover reason.
 */
package com.sky.core.player.sdk.addon.conviva.metadata.adapters

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.ads.AdvertisingStrategy.AutomaticCSAI
import com.sky.core.player.addon.common.ads.AdvertisingStrategy.ManualCSAI
import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.error.AddonError
import com.sky.core.player.addon.common.error.AddonLoadingError
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.internal.exception.AddonException
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType.Clip
import com.sky.core.player.addon.common.playout.CommonPlaybackType.Download
import com.sky.core.player.addon.common.playout.CommonPlaybackType.FullEventReplay
import com.sky.core.player.addon.common.playout.CommonPlaybackType.Linear
import com.sky.core.player.addon.common.playout.CommonPlaybackType.LiveStb
import com.sky.core.player.addon.common.playout.CommonPlaybackType.Preview
import com.sky.core.player.addon.common.playout.CommonPlaybackType.SingleLiveEvent
import com.sky.core.player.addon.common.playout.CommonPlaybackType.Vod
import com.sky.core.player.addon.common.playout.CommonPlaybackType.VodStb
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.Cdn
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.ColorSpace
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.Session.SSAIModified
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.VideoCodec
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.util.AnalyticsStreamVariantFormatter
import com.sky.core.player.sdk.addon.conviva.data.ConvivaMetadata
import com.sky.core.player.sdk.addon.conviva.putAndDefaultToNA
import com.sky.core.player.sdk.addon.conviva.putUnlessNull
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.metadata.CompositingMetadataAdapter
import com.sky.core.player.sdk.shared.model.StreamingProvider
import com.sky.core.player.sdk.shared.model.WindowDuration

/**
 * Holds no per-session state of its own; all session state lives in the `Data` values it is given
 * and returns, so callers must keep the most recent one.
 */
class ConvivaPeacockMetadataAdapter(
    private val commonMetadataAdapter: AddonMetadataAdapter<CommonConvivaMetadataAdapter.CommonData>,
    private val streamVariantFormatter: AnalyticsStreamVariantFormatter,
) : CompositingMetadataAdapter<ConvivaPeacockMetadataAdapter.Data, CommonConvivaMetadataAdapter.CommonData>(
    commonMetadataAdapter,
) {

    /**
     * Every change goes through `copy`, so each instance holds its own values. The lazy maps below
     * are rebuilt on each new copy and are never stale.
     */
    data class Data(
        val commonData: CommonConvivaMetadataAdapter.CommonData,
        override val playerErrorMetadata: ConvivaMetadata.PlayerErrorMetadata? = null,
        override val addonErrorMetadata: ConvivaMetadata.AddonErrorMetadata? = null,
        private val adConfigMetadata: Map<String, String?> = emptyMap(),
        val sessionOptions: CommonSessionOptions,
        val adTechnology: String? = null,
        val playoutResponseData: CommonPlayoutResponseData? = null,
        val assetMetadata: AssetMetadata? = null,
        val vacResponse: VideoAdsConfigurationResponse? = null,
        val addonErrorAdsFailoverReason: String? = null,
        private val streamVariant: String? = null,
    ) : ConvivaMetadata {
        /**
         * Read once when the instance is built, unlike the lazy maps, so it follows whichever
         * `commonData` this copy was built with.
         */
        override val adaptiveTrackSelectionMetadata: Map<String, String?> =
            commonData.adaptiveTrackSelectionMetadata

        /**
         * Starts from the common content map, then writes the adapter's own keys. Any key that
         * appears in both takes the value written here.
         */
        override val contentMetadata: Map<String, String?> by lazy {
            mutableMapOf<String, String?>().apply {
                putAll(commonData.contentMetadata)
                put("Conviva.assetName", assetName)
                put("appversion", commonData.applicationVersion)
                putUnlessNull("streamtype", commonData.streamType)
                put("contentname", contentName(playoutResponseData, assetMetadata))
                // Always reported as "true", whatever the session says.
                put("outofhome", "true")
                put("didresumefrombookmark", didResumeFromBookmark(sessionOptions, playoutResponseData))
                putUnlessNull("assetencinfo", commonData.encodingInfo)
                // Upper-cased so the same experience is reported with one spelling; the key is
                // left out when the asset has no video experience.
                val videoExperience = assetMetadata?.videoExperience?.uppercase()
                putUnlessNull("videoexperience", videoExperience)
                // The key is left out when there is no playout response yet, even if an ad
                // technology was set by `updateAdvertisingConfiguration`.
                putUnlessNull("adtechnology", playoutResponseData?.sanitiseAdTechTag(adTechnology))
                putUnlessNull("streamvariant", streamVariant)
                putUnlessNull("accountsegments", commonData.userMetadata?.getAccountSegments())
                putUnlessNull("tmsShowID", assetMetadata?.graceId)
            }
        }

        /**
         * The ad-specific keys are added only while both the current ad and its ad break are
         * known; otherwise only the common ad map is returned.
         */
        override val adMetadata: Map<String, String?> by lazy {
            buildMap {
                putAll(commonData.adMetadata)
                if (commonData.adData != null && commonData.adBreak != null) {
                    putAndDefaultToNA(
                        "c3.ad.creativeId",
                        commonData.adData?.convivaAdInsights?.creativeId,
                    )

                    // Written with the same creative id as `c3.ad.creativeId`.
                    putAndDefaultToNA(
                        "c3.ad.firstCreativeId",
                        commonData.adData?.convivaAdInsights?.creativeId,
                    )

                    // `csid` comes from the VAC response's global parameters and is left out when
                    // there is no response or no such parameter.
                    val metadata = vacResponse?.globalParameters
                    val csid = metadata?.get("csid")
                    putUnlessNull("csid", csid)

                    putUnlessNull("accountsegments", commonData.userMetadata?.getAccountSegments())

                    // Here `contentname` is the prefixed asset name, not the title that
                    // `contentName` gives the content map.
                    putUnlessNull("contentname", assetName)
                }
            }.toMap()
        }

        /**
         * Any ad instructions in the playout response decide the value. If DAI mid-roll is
         * disabled it is forced to "NA". If mid-roll is enabled, or there are no instructions, the
         * given tag passes through, so "CSAI" with mid-roll off becomes "NA".
         */
        private fun CommonPlayoutResponseData.sanitiseAdTechTag(adTechnology: String?): String? {
            return adInstructions?.let {
                if (it.daiMidRollEnabled) {
                    adTechnology
                } else {
                    "NA"
                }
            } ?: adTechnology
        }

        // UserMetadata
        private fun UserMetadata.getAccountSegments(): String? =
            accountSegment.takeIf { it.isNotEmpty() }?.joinToString("|")

        /**
         * If there is no asset metadata the result is an empty string, and an empty asset name
         * gives "NA". For Vod and VodStb a non-empty series name wins over the asset name, so a
         * series "S" with name "Ep1" reports "S". Other playback types report the name.
         */
        private fun contentName(
            playoutResponseData: CommonPlayoutResponseData?,
            assetMetadata: AssetMetadata?,
        ) = assetMetadata?.let {
            val playbackType = playoutResponseData?.playbackType

            if (it.name.isEmpty()) {
                "NA"
            } else if (playbackType == Vod || playbackType == VodStb) {
                it.seriesMetadata?.seriesName?.takeIf { value -> value.isNotEmpty() } ?: it.name
            } else {
                it.name
            }
        }.orEmpty()

        /**
         * An explicit start position wins over the playout bookmark even when it is zero. A start
         * of 0 with a bookmark at 5000 ms therefore gives "false", and a missing or negative
         * position also gives "false".
         */
        private fun didResumeFromBookmark(options: CommonSessionOptions, data: CommonPlayoutResponseData?) =
            ((options.startPositionInMilliseconds ?: data?.bookmark?.positionMS) ?: 0L).let {
                if (it > 0) "true" else "false"
            }

        /**
         * Recomputed on every read from the common playback type. Linear content is keyed by
         * service key and other types by content id, each falling back to the identifier. For
         * example, Linear with no service key and identifier "abc" gives "LINEAR-abc". The `when`
         * has no else branch, so a new playback type needs a branch here.
         */
        val assetName: String
            get() = when (commonData.playbackType) {
                Linear, LiveStb -> "LINEAR-" + (commonData.serviceKey ?: commonData.identifier)
                SingleLiveEvent -> "SLE-" + (commonData.contentId ?: commonData.identifier)
                FullEventReplay -> "FER-" + (commonData.contentId ?: commonData.identifier)
                Clip, Download, Vod, VodStb -> "VOD-" + (commonData.contentId ?: commonData.identifier)
                Preview -> "TRAILER-" + (commonData.contentId ?: commonData.identifier)
            }

        /**
         * These getters read `commonData` on each access, so they reflect the state last passed in
         * through `compositeMetadata`.
         */
        override val playbackType get() = commonData.playbackType
        override val playerInfo get() = commonData.playerInfo
        override val playbackMetrics get() = commonData.playbackMetrics
        override val renderedFrameRateFps get() = commonData.renderedFrameRateFps
        override val playHeadTime get() = commonData.playHeadTime
        override val droppedFrames get() = commonData.droppedFrames
        override val currentBitrateKbps get() = commonData.currentBitrateKbps
        override val durationChangedMetadata get() = commonData.durationChangedMetadata
        override val externalDisplayEventMetadata get() = commonData.externalDisplayEventMetadata
        override val deviceHealthMetadata get() = commonData.deviceHealthMetadata
    }

    /**
     * Gives the base class the common part, which it passes through the common adapter.
     */
    override fun getCompositedMetadata(metadata: Data): CommonConvivaMetadataAdapter.CommonData {
        return metadata.commonData
    }

    /**
     * Puts the common adapter's updated state back, keeping every adapter-specific field of this
     * copy.
     */
    override fun compositeMetadata(
        metadata: Data,
        state: CommonConvivaMetadataAdapter.CommonData,
    ): Data {
        return metadata.copy(commonData = state)
    }

    /**
     * The common adapter is initialised first and its result becomes the nested common data; all
     * other fields start at their defaults.
     */
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        options: CommonSessionOptions?,
        metadata: UserMetadata?,
        sessionMetadata: SessionMetadata,
    ): Data {
        val commonData = commonMetadataAdapter.initialiseAddon(
            sessionItem,
            options,
            metadata,
            sessionMetadata,
        )

        // Null options throw `IllegalStateException` from `checkNotNull`, because later content
        // metadata needs the start position from them.
        return Data(
            commonData = commonData,
            sessionOptions = checkNotNull(options) { "session options can't be null" },
        )
    }

    /**
     * Stores only the asset metadata; playout-dependent fields stay empty until `sessionDidStart`.
     */
    override fun sessionWillStart(metadata: Data, assetMetadata: AssetMetadata?): Data {
        return metadata.copy(assetMetadata = assetMetadata)
    }

    override fun sessionDidStart(
        metadata: Data,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ): Data {
        // The stream variant is derived from the common data's content stream URL together with
        // this playout response.
        return metadata.copy(
            playoutResponseData = playoutResponseData,
            assetMetadata = assetMetadata,
            streamVariant = formatStreamVariant(
                url = metadata.commonData.contentStreamUrl,
                data = playoutResponseData,
            ),
        )
    }

    /**
     * Native player errors and retries get the same treatment: the asset name is added to the
     * common player error metadata.
     */
    override fun nativePlayerDidError(metadata: Data, error: CommonPlayerError): Data {
        return metadata.addPeacockErrorMetadata(error)
    }

    override fun sessionWillRetry(metadata: Data, error: CommonPlayerError): Data {
        return metadata.addPeacockErrorMetadata(error)
    }

    /**
     * Adds CDN failover context to the player error metadata and moves the stored stream variant
     * to the failover URL. Later content metadata therefore describes the new stream.
     */
    override fun onCdnSwitched(
        metadata: Data,
        failoverUrl: String,
        failoverCdn: String,
        error: CommonPlayerError,
    ): Data {
        // Uses the failover URL, not the original stream URL, with the playout response already
        // stored.
        val streamVariant = formatStreamVariant(url = failoverUrl, data = metadata.playoutResponseData)
        val errorMetadata = buildMap {
            put("Conviva.assetName", metadata.assetName)

            // The key is left out when no CDN has failed yet.
            metadata.commonData.failedCdns
                .getFailedCdnsString()
                ?.let { put("failedcdns", it) }

            if (metadata.shouldCdnSwitchReportAdsFailoverGenericFailure()) {
                put("adsfailoverreason", "generic failure")
            }

            putUnlessNull("streamvariant", streamVariant)
        }
        // If the common data has no player error metadata the result is null. Otherwise the new
        // keys are merged with `+`, so they replace existing entries that have the same key.
        return metadata.copy(
            playerErrorMetadata = metadata.commonData.playerErrorMetadata?.let {
                it.copy(errorMetadata = it.errorMetadata + errorMetadata)
            },
            streamVariant = streamVariant,
        )
    }

    override fun onAddonError(metadata: Data, error: AddonError): Data {
        // A reason exists only for an `AddonLoadingError` whose exception is an `AddonException`
        // with code "ADS_FAILOVER"; the reason is its message in lower case.
        val adsFailoverReason = (error as? AddonLoadingError)?.exception
            ?.takeIf { it is AddonException && it.code == "ADS_FAILOVER" }
            ?.message?.lowercase()

        return metadata.copy(
            addonErrorMetadata = metadata.commonData.addonErrorMetadata?.let {
                // With no failover reason the common addon error metadata is kept as is; with one,
                // its error map is replaced entirely by the single reason entry rather than
                // merged.
                if (adsFailoverReason == null) {
                    it
                } else {
                    it.copy(errorMetadata = mapOf("adsfailoverreason" to adsFailoverReason))
                }
            },
            addonErrorAdsFailoverReason = adsFailoverReason ?: metadata.addonErrorAdsFailoverReason,
        )
    }

    override fun updateAdvertisingConfiguration(
        metadata: Data,
        strategy: AdvertisingStrategy,
        ssaiConfiguration: SSAIConfiguration?,
    ): Data {
        // Both client-side strategies map to "CSAI" and no strategy maps to "NA". Any other
        // strategy gives "SSAI MEDIATAILOR" only with a MediaTailor configuration, and null
        // otherwise, which drops the key from content metadata.
        val adTechTag = when (strategy) {
            AutomaticCSAI, ManualCSAI -> "CSAI"
            AdvertisingStrategy.None -> "NA"
            else -> {
                if (ssaiConfiguration is SSAIConfiguration.MediaTailor) "SSAI MEDIATAILOR" else null
            }
        }

        return metadata.copy(adTechnology = adTechTag)
    }

    override fun updatePrefetchStage(metadata: Data, prefetchStage: PrefetchStage): Data {
        // The prefetch stage is stored inside the common data, so it reaches the common adapter's
        // maps and not a field of this adapter.
        return metadata.copy(commonData = metadata.commonData.copy(prefetchStage = prefetchStage))
    }

    override fun onAdError(metadata: Data, error: CommonPlayerError, data: AdData?, adBreak: AdBreakData): Data {
        // Copies the common player error metadata without adding the asset name, unlike player and
        // retry errors.
        return metadata.copy(
            playerErrorMetadata = metadata.commonData.playerErrorMetadata,
        )
    }

    /**
     * Recomputes the asset name and merges it into the common player error metadata; the result
     * stays null when the common data has none.
     */
    private fun Data.addPeacockErrorMetadata(error: CommonPlayerError): Data {
        val errorMetadata = buildMap {
            put("Conviva.assetName", assetName)
        }
        return copy(
            playerErrorMetadata = commonData.playerErrorMetadata?.let {
                it.copy(errorMetadata = it.errorMetadata + errorMetadata)
            },
        )
    }

    /**
     * True only when no ads-failover reason was recorded, the session is SSAI-modified and at most
     * one CDN has failed. A second failed CDN stops the "generic failure" reason.
     */
    private fun Data.shouldCdnSwitchReportAdsFailoverGenericFailure(): Boolean {
        return addonErrorAdsFailoverReason == null &&
            (playoutResponseData?.session is SSAIModified && commonData.failedCdns.size <= 1)
    }

    /**
     * Joins the CDN names with "|", for example [A, B] gives "A|B"; an empty list gives null so
     * the caller can leave the key out.
     */
    private fun List<Cdn>.getFailedCdnsString(): String? {
        val failedCdnNames = map { it.name }
        if (failedCdnNames.isEmpty()) {
            return null
        }

        return failedCdnNames.joinToString("|")
    }

    /**
     * A null or blank URL gives null. Each missing part of the playout data falls back to its
     * Unknown value, and a missing DVR flag counts as false, so the formatter always gets a full
     * set of arguments.
     */
    private fun formatStreamVariant(url: String?, data: CommonPlayoutResponseData?): String? {
        if (url.isNullOrBlank()) {
            return null
        }

        val variantInfo = data?.variantResolution?.variantInfo(url)
        val streamingProvider = variantInfo?.streamingProvider ?: StreamingProvider.Unknown
        val windowDuration = variantInfo?.windowDuration ?: WindowDuration.Unknown
        val isInfiniteDvr = data?.variantResolution?.isInfiniteDvrWindow() ?: false
        val colorSpace = data?.asset?.format?.colorSpace ?: ColorSpace.Unknown
        val videoCodec = data?.asset?.format?.vCodec ?: VideoCodec.Unknown

        return streamVariantFormatter.format(streamingProvider, windowDuration, isInfiniteDvr, colorSpace, videoCodec)
    }
}
