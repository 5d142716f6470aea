/*
 * Keeps an immutable snapshot of a playback session and turns it into the attribute maps reported
 * to Conviva. initialiseAddon builds the first CommonData from the device context, session item,
 * options and session metadata. Every later lifecycle, player or ad callback takes the current
 * snapshot and returns a copy with a few fields replaced, so the caller must always pass the
 * latest returned instance to the next call. CommonData derives its content, ad, playback and
 * track-selection maps lazily from those fields, once per copy. Error callbacks turn player and
 * addon errors into Conviva error metadata, and CDN switches record failed and failover CDNs,
 * which feed the default-resource attribute.
 */
package com.sky.core.player.sdk.addon.conviva.metadata.adapters

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdSource
import com.sky.core.player.addon.common.ads.AdType
import com.sky.core.player.addon.common.data.CommonAdaptiveTrackSelectionInfo
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.error.AddonError
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.internal.data.Bitrate
import com.sky.core.player.addon.common.internal.util.URLComponents
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.metadata.freewheelExtension
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.DeviceHealth
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.reportingString
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.util.formatTracks
import com.sky.core.player.sdk.addon.conviva.putAllAndDefaultToNA
import com.sky.core.player.sdk.addon.conviva.putAndDefaultToNA
import com.sky.core.player.sdk.addon.conviva.putIfTrue
import com.sky.core.player.sdk.addon.conviva.putUnlessNull
import com.sky.core.player.sdk.addon.conviva.ConvivaConfiguration
import com.sky.core.player.sdk.addon.conviva.data.ConvivaMetadata.AddonErrorMetadata
import com.sky.core.player.sdk.addon.conviva.data.ConvivaMetadata.PlayerErrorMetadata
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.milliseconds

/**
 * Holds no per-session state of its own: the constructor values are fixed for the adapter's
 * lifetime and are only copied into each new CommonData or read when errors are mapped, for
 * example the muted error codes from the configuration.
 */
internal class CommonConvivaMetadataAdapter(
    private val deviceContext: DeviceContext,
    private val convivaConfiguration: ConvivaConfiguration,
    private val playerName: String,
    private val viewerId: String,
) : AddonMetadataAdapter<CommonConvivaMetadataAdapter.CommonData> {
    /**
     * A session snapshot that is replaced rather than mutated. Every adapter callback calls
     * copy(), and each copy gets fresh lazy maps built from its own fields, so a map read from an
     * older instance never reflects later events. The session item is private and reached only
     * through playbackType and identifier.
     */
    internal data class CommonData(
        val playerName: String,
        val viewerId: String,
        val playerInfo: Map<String, Any?>,
        val renderedFrameRateFps: Int,
        val playHeadTime: Long,
        val isLive: Boolean,
        val isOfflinePayback: Boolean,
        val assetMetadata: AssetMetadata? = null,
        val assetDurationInSeconds: Long? = null,
        val assetDurationInMillis: Long? = null,
        val durationChangedMetadata: Map<String, Any?> = emptyMap(),
        private val commonSessionItem: CommonSessionItem,
        val serviceKey: String? = null,
        val contentId: String? = null,
        val applicationVersion: String,
        val applicationBuildVersion: String? = null,
        val encodingInfo: String? = null,
        val playerErrorMetadata: PlayerErrorMetadata? = null,
        val addonErrorMetadata: AddonErrorMetadata? = null,
        val contentStreamUrl: String? = null,
        val availableCdns: List<CommonPlayoutResponseData.Cdn> = emptyList(),
        val failedCdns: List<CommonPlayoutResponseData.Cdn> = emptyList(),
        private val failoverCdn: String? = null,
        val userMetadata: UserMetadata?,
        val droppedFrames: Int,
        val currentBitrateKbps: Int,
        val externalDisplayEventMetadata: Pair<*, *>? = null,
        val adBreak: AdBreakData? = null,
        val adData: AdData? = null,
        val prefetchStage: PrefetchStage,
        val playoutResponseData: CommonPlayoutResponseData? = null,
        val deviceHealthMetadata: Map<String, Any?>? = null,
        private val networkAccessEventMetrics: Map<String, Any?>? = null,
        private var userAgent: String? = null,
        val remoteConfig: Map<String, Any?> = emptyMap(),
        val startingBitrateCap: Int?,
        val adaptiveTrackSelectionInfo: CommonAdaptiveTrackSelectionInfo? = null,
        val trackingId: String?,
        val optedOutSdks: Set<AddonName>?,
        val initialisingSdks: Set<AddonName>?,
    ) {
        val playbackType: CommonPlaybackType get() = commonSessionItem.assetType
        val identifier: String get() = commonSessionItem.identifier

        // Maps the playback type to Conviva's stream-type label. LiveStb reports "LINEAR",
        // Download reports "VOD", and Preview reports "TRAILER". The when has no else branch, so a
        // new CommonPlaybackType value will not compile until it is mapped here.
        val streamType: String
            get() = when (playbackType) {
                CommonPlaybackType.Linear, CommonPlaybackType.LiveStb -> "LINEAR"
                CommonPlaybackType.Vod, CommonPlaybackType.VodStb, CommonPlaybackType.Download -> "VOD"
                CommonPlaybackType.Preview -> "TRAILER"
                CommonPlaybackType.Clip -> "CLIP"
                CommonPlaybackType.SingleLiveEvent -> "SINGLE LIVE EVENT"
                CommonPlaybackType.FullEventReplay -> "FULL EVENT REPLAY"
            }

        private val coppaApplies: Boolean? get() = userMetadata?.coppaApplies

        // Reads the playhead and the rounded frame rate once per snapshot. Both start at 0 from
        // initialiseAddon until playbackCurrentTimeChanged or frameRateChanged sets them.
        val playbackMetrics: Map<String, Any?> by lazy {
            mapOf(
                "Conviva.playback_head_time" to playHeadTime,
                "Conviva.playback_frame_rate" to renderedFrameRateFps,
            )
        }

        // Returns an empty map until onAdaptiveTrackSelectionInfoChanged has stored an info
        // object. After that, it flattens the info into one map per snapshot.
        val adaptiveTrackSelectionMetadata: Map<String, Any?> by lazy {
            val info = adaptiveTrackSelectionInfo
                ?: return@lazy emptyMap<String, Any?>()

            buildMap {
                this["type"] = info.trackType
                this["reason"] = info.selectionReason
                this["tracks"] = info.formatTracks()
                // Packs three bandwidth figures into one slash-separated string in a fixed order:
                // allocated, then allocatable, then measured. For example, 3000, 5000 and 6000
                // give "3000/5000/6000".
                this["bandwidth"] = "${info.allocatedBandwidth}/${info.allocatableBandwidth}/${info.measuredBandwidth}"
                this["bandwidthFraction"] = info.bandwidthFraction
                this["bufferedDurationMs"] = info.bufferedDurationMs
                // The key is written only when the drop percentage is present, so consumers must
                // treat its absence as "no value" rather than expect a null entry.
                info.bufHealthTrendBitrateDropPercentage?.also {
                    this["bufHealthTrendBitrateDropPercentage"] = it
                }
            }
        }

        // Built once per snapshot from the current fields. The keys go through the imported put
        // helpers, so whether null or missing values appear depends on which helper each key uses.
        val contentMetadata: Map<String, Any?> by lazy {
            buildMap<String, Any?> {
                val data = this@CommonData

                putUnlessNull("Conviva.streamUrl", data.contentStreamUrl)
                put("Conviva.isLive", data.isLive)
                putIfTrue("Conviva.offlinePlayback", data.isOfflinePayback)
                put("Conviva.playerName", data.playerName)
                put("Conviva.viewerId", data.viewerId)
                put("Conviva.duration", data.assetDurationInSeconds)
                put("outofhome", "true")
                // Falls back to "NA" when there is no user metadata or no initial connection, so
                // this key is always present.
                put("initialconnection", data.userMetadata?.initialConnection?.name ?: "NA")
                // contentAssetName reports "trailer" for Preview playback and otherwise the
                // content asset's name, or "NA" until asset metadata is stored.
                put("contentAssetName", data.contentAssetName)
                putUnlessNull("prefetch", data.prefetchStage.name)
                putUnlessNull("Conviva.defaultResource", data.defaultCdnName)
                // Merges the remote-config entries built in initialiseAddon into the same map as
                // the fixed Conviva keys.
                putAllAndDefaultToNA(data.remoteConfig)
                put("startingBitrateCap", data.startingBitrateCap)
                // Reads the viewer's custom property (the user metadata's custom properties are one
                // flat map), and only when user metadata has been received.
                putUnlessNull(
                    "abtestingvariant",
                    data.userMetadata?.customProperties?.get("mvtOptimizely")
                )
                put("tracking_id", data.trackingId)
                // Both SDK sets come from the session options. When no options were given, the set
                // is null and the key is put with a null value.
                put("optedOutSDKs", data.optedOutSdks?.reportingString("NA"))
                put("initialisingSdks", data.initialisingSdks?.reportingString("NA"))
            }
        }

        private val contentAssetName: String
            get() = when {
                (playbackType == CommonPlaybackType.Preview) -> "trailer"
                else -> assetMetadata?.name ?: "NA"
            }

        // Chooses where the ad is streamed from. A CSAI break uses the ad's own URL, which is null
        // until ad data arrives, while an SSAI break reuses the content stream URL because the ads
        // are stitched into it.
        private val adStreamUrl: String?
            get() = when (adBreak?.eventSource?.type) {
                AdType.CSAI -> adData?.streamUrl
                AdType.SSAI -> contentStreamUrl
                null -> null
            }

        private fun getAdTechnologyType(data: AdBreakData): String =
            when (data.eventSource.type) {
                AdType.CSAI -> "CSAI"
                AdType.SSAI -> "SSAI"
            }

        // Returns a string, not a Boolean. For Linear, LiveStb and SingleLiveEvent it is "true"
        // when no ad data is present inside the break and "false" otherwise. Every other type
        // reports "NA".
        private fun isSlate(type: CommonPlaybackType, data: AdData?) = when (type) {
            CommonPlaybackType.Linear,
            CommonPlaybackType.LiveStb,
            CommonPlaybackType.SingleLiveEvent,
                -> (data == null).toString()

            CommonPlaybackType.Vod,
            CommonPlaybackType.VodStb,
            CommonPlaybackType.Preview,
            CommonPlaybackType.Clip,
            CommonPlaybackType.FullEventReplay,
            CommonPlaybackType.Download,
                -> "NA"
        }

        // Only MediaTailor-stitched ads name a stitcher; VAM and Freewheel sources report "NA".
        private fun adStitcher(source: AdSource) =
            when (source) {
                AdSource.VAM,
                AdSource.Freewheel,
                    -> "NA"

                AdSource.MediaTailor -> "MEDIATAILOR"
            }

        // The ad's own position inside its break takes precedence. The break's position in the
        // stream is used only when the ad has none. For example, an ad with no position inside a
        // MidRoll break yields "Mid-roll". The result is null when neither is known.
        private fun deriveAdPosition(adBreak: AdBreakData, adData: AdData?): String? {
            val typeFromAd: AdPositionType? = adData?.positionWithinAdBreak?.type
            val result: AdPositionType? = typeFromAd ?: adBreak.positionWithinStream?.type

            return when (result) {
                null -> null
                AdPositionType.PreRoll -> "Pre-roll"
                AdPositionType.MidRoll -> "Mid-roll"
                AdPositionType.PostRoll -> "Post-roll"
            }
        }

        // Converts the zero-based index inside the break into a one-based sequence string. Index 0
        // becomes "1", and a missing ad or position also yields "1".
        private fun deriveAdSequence(data: AdData?): String {
            val index = data?.positionWithinAdBreak?.index ?: 0
            return (index + 1).toString()
        }

        // Looks up the Freewheel extension among the ad's extensions and returns the value of its
        // market unified ad id parameter, or null when any link is missing.
        private fun getProgrammaticAdId(data: AdData): String? =
            data.extensions.freewheelExtension?.marketUnifiedAdIdParameter?.value

        // the failover CDN wins over the first endpoint of the playout response
        private val defaultCdnName: String?
            get() = failoverCdn ?: playoutResponseData?.asset?.endpoints?.firstOrNull()?.name

        // stays empty unless an ad break is active
        val adMetadata: Map<String, Any?> by lazy {
            // Has three layers. Break-level keys are written only when adBreak is set, ad-level
            // keys are added only when adData is also set, and SSAI-modified keys are added only
            // for that break subtype. onReportAdBreakStarted alone therefore produces a
            // slate-style map, with "Slate" as the asset name and isSlate "true" on live types.
            buildMap<String, Any?> {
                val data = this@CommonData

                if (data.adBreak != null) {
                    putUnlessNull("Conviva.streamUrl", data.adStreamUrl)
                    // Smart casts on data.adData and data.adBreak work here because CommonData's
                    // properties are vals. Turning them into vars or custom getters would break
                    // these accesses.
                    putUnlessNull("Conviva.assetName", if (data.adData == null) "Slate" else data.adData.name)
                    put("Conviva.isLive", data.isLive)
                    putUnlessNull("Conviva.defaultResource", data.defaultCdnName)
                    put("Conviva.encodedFrameRate", data.renderedFrameRateFps)

                    // The technology, slate flag and stitcher are all derived from the break's
                    // event source, so they are reported even before any individual ad has
                    // started.
                    put("c3.ad.technology", data.getAdTechnologyType(data.adBreak))
                    put("c3.ad.isSlate", data.isSlate(data.playbackType, data.adData))
                    put("c3.ad.adStitcher", data.adStitcher(data.adBreak.eventSource.source))
                    put("c3.ad.adManagerName", data.adData?.system ?: "NA")
                    put("c3.ad.adManagerVersion", "NA")
                    put("c3.ad.category", data.adData?.convivaAdInsights?.advertiserCategory ?: "NA")
                    put("c3.ad.classification", "NA")
                    put("c3.ad.sessionStartEvent", "NA")
                    put("c3.ad.unitName", "NA")

                    put("serialnumber", data.userMetadata?.deviceAdvertisingId ?: "NA")
                    putUnlessNull("coppaApplies", data.coppaApplies?.toString())
                    putUnlessNull("outofhome", "true")

                    if (data.adData != null) {
                        put("c3.ad.system", data.adData.system.orDefault())
                        // Ad duration is truncated, not rounded: 15999 ms reports 15 seconds. It
                        // replaces the content duration key, because this map describes the ad
                        // session.
                        put("Conviva.duration", data.adData.duration.milliseconds.inWholeSeconds)
                        // c3.ad.firstAdId and c3.ad.id below use the same source: the Conviva
                        // insight id, or the ad identifier when there are no insights.
                        put("c3.ad.firstAdId", data.adData.convivaAdInsights?.id ?: data.adData.identifier)
                        putAndDefaultToNA("c3.ad.firstAdSystem", data.adData.system)
                        if (data.adData.brightlineData != null) put("apiFramework", "brightline")
                        putAndDefaultToNA("MarketUnifiedAdId", data.getProgrammaticAdId(data.adData))

                        // Insight fields are copied only when the ad carries Conviva insights. A
                        // missing insight block leaves these keys out entirely, while a present
                        // block with null fields puts null values.
                        data.adData.convivaAdInsights?.also { conviva ->
                            put("fwplayerprofile", conviva.prof)
                            put("caid", conviva.adServerContentId)
                            put("am_abvrtd", conviva.abTestVariantId)
                            put("am_abtestid", conviva.abTestId)
                            put("dealid", conviva.dealId)
                            put("dealtype", conviva.dealType)
                            put("renditionID", conviva.renditionId)
                            putAndDefaultToNA("videoformat", data.adData.streamFormat)
                        }

                        // A sequence from the insights takes precedence. Otherwise the position
                        // inside the break is converted to a one-based string by deriveAdSequence.
                        put(
                            "c3.ad.sequence",
                            data.adData.convivaAdInsights?.sequence
                                ?: data.deriveAdSequence(data.adData)
                        )

                        putAndDefaultToNA(
                            "c3.ad.advertiserId",
                            data.adData.convivaAdInsights?.advertiserId
                        )
                        putAndDefaultToNA(
                            "c3.ad.campaignName",
                            data.adData.convivaAdInsights?.campaignName
                        )
                        putAndDefaultToNA(
                            "vcid2",
                            data.adData.convivaAdInsights?.vcid2
                        )

                        putUnlessNull(
                            "c3.ad.id",
                            data.adData.convivaAdInsights?.id ?: data.adData.identifier
                        )

                        // A position supplied by the insights wins. Otherwise it is derived from
                        // the ad and break, and the key is left out when both give nothing.
                        putUnlessNull(
                            "c3.ad.position",
                            data.adData.convivaAdInsights?.position
                                ?: data.deriveAdPosition(data.adBreak, data.adData)
                        )

                        // A blank framework string from the insights is treated as missing, so it
                        // reports through the NA default just like null.
                        putAndDefaultToNA(
                            "c3.ad.mediaFileApiFramework",
                            data.adData.convivaAdInsights?.mediaFileApiFramework?.takeIf { it.isNotBlank() }
                        )

                        // Falls back to the ad's own name when the insights give no creative name.
                        putAndDefaultToNA(
                            "c3.ad.creativeName",
                            data.adData.convivaAdInsights?.creativeName ?: data.adData.name
                        )

                        putAndDefaultToNA(
                            "c3.ad.breakId",
                            data.adData.convivaAdInsights?.breakId
                        )
                        putAndDefaultToNA(
                            "c3.ad.advertiser",
                            data.adData.convivaAdInsights?.advertiser
                        )
                        putAndDefaultToNA(
                            "c3.ad.advertiserCategory",
                            data.adData.convivaAdInsights?.advertiserCategory
                        )

                        // Only SSAI-modified breaks report the playout session's ads URL and the
                        // content URL, and only while ad data is present.
                        if (data.adBreak is AdBreakData.SSAIModified) {
                            putUnlessNull("bootstrapurl", data.playoutResponseData?.session?.adsUrl)
                            putUnlessNull("sourceurl", data.contentStreamUrl)
                        }
                    }

                    // The player framework entries are added last, so any key they share with the
                    // entries above would overwrite them.
                    putAll(data.playerInfo)
                }
            }
        }
    }

    companion object {
        /**
         * Treats null and blank alike. null and "  " both become "NA", while "VAST" is returned
         * unchanged.
         */
        fun String?.orDefault(): String = this?.ifBlank { null } ?: "NA"

        /**
         * Narrower than isLive: only Linear and LiveStb count as channels. SingleLiveEvent is live
         * but not a channel, so it reports a content id instead of a service key.
         */
        fun CommonPlaybackType.isChannel(): Boolean = when (this) {
            CommonPlaybackType.Linear, CommonPlaybackType.LiveStb -> true
            else -> false
        }
    }

    /**
     * Builds the first snapshot. The counters and playhead start at 0, and asset, playout, ad and
     * error data stay at their defaults until the session callbacks fill them in.
     */
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        options: CommonSessionOptions?,
        metadata: UserMetadata?,
        sessionMetadata: SessionMetadata,
    ): CommonData {
        val playerInfo = mapOf(
            "Conviva.framework" to deviceContext.sdkName,
            "Conviva.frameworkVersion" to deviceContext.sdkVersion
        )

        return CommonData(
            playerName = playerName,
            viewerId = viewerId,
            playerInfo = playerInfo,
            renderedFrameRateFps = 0,
            playHeadTime = 0,
            isLive = isLive(sessionItem.assetType),
            isOfflinePayback = isDownload(sessionItem.assetType),
            commonSessionItem = sessionItem,
            applicationVersion = deviceContext.applicationVersion,
            applicationBuildVersion = "${deviceContext.applicationVersion}.${deviceContext.applicationBuildId}",
            userMetadata = metadata,
            droppedFrames = 0,
            currentBitrateKbps = 0,
            prefetchStage = sessionMetadata.prefetchStage,
            remoteConfig = sessionMetadata.remoteConfigData.run {
                mapOf(
                    "cvsdkConfigVersionPath" to if (disabled) "NA" else path,
                    "cvsdkConfigCommitHash" to if (disabled) "NA" else commitHash,
                    "cvsdkConfigPublishDate" to if (disabled) "NA" else publishDate,
                    "cvsdkConfigFailoverReason" to sessionMetadata.remoteConfigData.failoverReason
                )
            },
            startingBitrateCap = options?.startingBitrateCap,
            trackingId = sessionMetadata.trackingId,
            optedOutSdks = options?.optedOutSdks?.toAddonNames(),
            initialisingSdks = options?.initialisingSdks?.toAddonNames()
        )
    }

    /**
     * Runs before playout data exists, so encodingInfo receives null playout data and stays null
     * until sessionDidStart or sessionDidRetry recomputes it.
     */
    override fun sessionWillStart(
        metadata: CommonData,
        assetMetadata: AssetMetadata?,
    ): CommonData {
        // Whole seconds are truncated, so 90500 ms becomes 90. A missing asset or a missing
        // duration leaves the value null.
        val assetDurationInSeconds = assetMetadata?.let { getDurationInSeconds(it) }
        return metadata.copy(
            assetMetadata = assetMetadata,
            assetDurationInSeconds = assetDurationInSeconds,
            assetDurationInMillis = assetMetadata?.durationInMilliseconds,
            encodingInfo = encodingInfo(null, assetMetadata)
        )
    }

    /**
     * The metrics arrive as strings (the adapter interface's form) and are kept as they are.
     */
    override fun reportPlayerNetworkAccessEvent(
        metadata: CommonData,
        reportedMetrics: Map<String, String>
    ): CommonData {
        return metadata.copy(
            // metric values are reported as strings
            networkAccessEventMetrics = reportedMetrics.mapValues { "${it.value}" },
        )
    }

    /**
     * Retries rebuild the same playout-derived fields as a first start.
     */
    override fun sessionDidRetry(
        metadata: CommonData,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: RetryMode,
    ): CommonData = updateAfterStart(metadata, playoutResponseData, assetMetadata, true)

    override fun sessionDidStart(
        metadata: CommonData,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ): CommonData = updateAfterStart(metadata, playoutResponseData, assetMetadata, false)

    /**
     * Shared by start and retry. It refreshes the stream URL, the ids, the encoding info and the
     * CDN list from the new playout response, and clears failedCdns and failoverCdn, so
     * defaultCdnName falls back to the first endpoint of that response.
     */
    private fun updateAfterStart(
        data: CommonData,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        retry: Boolean,
    ): CommonData {
        val streamUrl = streamUrl(playoutResponseData.session)
        // A duration already set by sessionWillStart is kept, and the asset metadata passed here
        // is consulted only when none was stored.
        val durationInSeconds = data.assetDurationInSeconds ?: assetMetadata?.let { getDurationInSeconds(it) }
        val durationInMillis = data.assetDurationInMillis ?: assetMetadata?.durationInMilliseconds
        // The service key and content id are mutually exclusive. Channels keep only the service
        // key and every other type keeps only the content id.
        val serviceKey = if (data.playbackType.isChannel()) playoutResponseData.serviceKey else null
        val contentId = if (data.playbackType.isChannel()) null else playoutResponseData.contentId
        val encodingInfo = encodingInfo(playoutResponseData, assetMetadata)
        // An asset without endpoints yields an empty list, so a later onCdnSwitched finds no CDN
        // to mark as failed.
        val availableCdns = playoutResponseData.asset?.endpoints.orEmpty()
        return data.copy(
            assetMetadata = assetMetadata,
            assetDurationInSeconds = durationInSeconds,
            assetDurationInMillis = durationInMillis,
            serviceKey = serviceKey,
            contentId = contentId,
            encodingInfo = encodingInfo,
            contentStreamUrl = streamUrl,
            availableCdns = availableCdns,
            failedCdns = emptyList(),
            failoverCdn = null,
            prefetchStage = data.prefetchStage,
            playoutResponseData = playoutResponseData,
        )
    }

    /**
     * The error from which a retry is about to recover is always stored as non-fatal, whatever the
     * original error said.
     */
    override fun sessionWillRetry(
        metadata: CommonData,
        error: CommonPlayerError
    ): CommonData = metadata.copy(
        playerErrorMetadata = toConvivaPlayerError(error).copy(isFatal = false)
    )

    /**
     * Overrides nothing in contentMetadata. The new duration is kept in a separate single-entry
     * map, truncated to whole seconds, so 61999 ms gives 61.
     */
    override fun durationChanged(
        metadata: CommonData,
        durationMillis: Long,
    ): CommonData = metadata.copy(
        durationChangedMetadata = mapOf("Conviva.duration" to durationMillis.milliseconds.inWholeSeconds)
    )


    override fun playbackCurrentTimeChanged(metadata: CommonData, position: Long): CommonData = metadata.copy(
        playHeadTime = position
    )

    /**
     * The player reports bits per second; Bitrate.bpsToKbps converts the value before it is
     * stored.
     */
    override fun bitrateChanged(
        metadata: CommonData,
        bitrate: Int,
    ): CommonData = metadata.copy(
        currentBitrateKbps = Bitrate.bpsToKbps(bitrate),
    )

    override fun userAgentDidChange(metadata: CommonData, userAgent: String): CommonData =
        metadata.copy(userAgent = userAgent)

    override fun onAdError(
        metadata: CommonData,
        error: CommonPlayerError,
        adData: AdData?,
        adBreak: AdBreakData,
    ): CommonData = metadata.copy(
        adBreak = adBreak,
        adData = adData,
        playerErrorMetadata = toConvivaPlayerError(error),
    )

    /**
     * Rounds to the nearest whole frame, with halves rounding up: 29.97 stores 30 and 23.5 stores
     * 24.
     */
    override fun frameRateChanged(metadata: CommonData, frameRate: Float): CommonData =
        metadata.copy(
            renderedFrameRateFps = frameRate.roundToInt(),
        )

    override fun onDroppedFrames(metadata: CommonData, droppedFrames: Int): CommonData =
        metadata.copy(
            droppedFrames = droppedFrames,
        )

    override fun nativePlayerDidError(
        metadata: CommonData,
        error: CommonPlayerError,
    ): CommonData = metadata.copy(
        playerErrorMetadata = toConvivaPlayerError(error),
    )

    /**
     * The message combines the addon name and error code as "name - code", and no custom
     * properties are attached.
     */
    override fun onAddonError(metadata: CommonData, error: AddonError): CommonData =
        metadata.copy(
            addonErrorMetadata = getAddonErrorMetadata(error)
        )

    /**
     * Builds the metadata exactly as onAddonError does, so after resolution the field holds the
     * resolved error's name and code.
     */
    override fun onAddonErrorResolved(metadata: CommonData, error: AddonError): CommonData =
        metadata.copy(
            addonErrorMetadata = getAddonErrorMetadata(error)
        )

    /**
     * Replaces the stream URL with the failover URL and records the failover CDN, which then wins
     * in defaultCdnName. The error metadata carries the new URL and CDN name as custom properties.
     */
    override fun onCdnSwitched(
        metadata: CommonData,
        failoverUrl: String,
        failoverCdn: String,
        error: CommonPlayerError,
    ): CommonData = metadata.copy(
        playerErrorMetadata = toConvivaPlayerError(
            error,
            mapOf(
                "Conviva.streamUrl" to failoverUrl,
                "Conviva.defaultResource" to failoverCdn,
            )
        ),
        contentStreamUrl = failoverUrl,
        // the CDN that was streaming until now is marked as failed
        failedCdns = metadata.availableCdns.firstOrNull { it.url == metadata.contentStreamUrl }
            ?.let { metadata.failedCdns + it }
            ?: metadata.failedCdns,
        failoverCdn = failoverCdn,
    )

    /**
     * Replaces the whole device-health map on each update rather than merging it with the previous
     * one.
     */
    override fun onDeviceHealthUpdate(
        metadata: CommonData,
        deviceHealth: DeviceHealth
    ): CommonData = metadata.copy(
        deviceHealthMetadata = deviceHealth.toConvivaAttributes(),
    )

    override fun onAdaptiveTrackSelectionInfoChanged(
        metadata: CommonData,
        info: CommonAdaptiveTrackSelectionInfo,
    ): CommonData = metadata.copy(adaptiveTrackSelectionInfo = info)

    override fun onUserMetadataReceived(metadata: CommonData, userMetadata: UserMetadata): CommonData =
        metadata.copy(userMetadata = userMetadata)

    /**
     * Stores only the ad; the break is expected to be set earlier by onReportAdBreakStarted, and
     * that break drives adMetadata.
     */
    override fun onReportAdStarted(
        metadata: CommonData,
        adData: AdData,
        adBreak: AdBreakData
    ): CommonData = metadata.copy(
        adData = adData
    )

    override fun onReportAdBreakStarted(
        metadata: CommonData,
        adBreak: AdBreakData
    ): CommonData = metadata.copy(
        adBreak = adBreak
    )

    /**
     * Exhaustive like streamType. Linear, LiveStb and SingleLiveEvent are live; everything else,
     * including FullEventReplay, is not.
     */
    private fun isLive(type: CommonPlaybackType): Boolean =
        when (type) {
            CommonPlaybackType.Linear,
            CommonPlaybackType.LiveStb,
            CommonPlaybackType.SingleLiveEvent,
                -> true

            CommonPlaybackType.Vod,
            CommonPlaybackType.VodStb,
            CommonPlaybackType.Preview,
            CommonPlaybackType.Clip,
            CommonPlaybackType.FullEventReplay,
            CommonPlaybackType.Download,
                -> false
        }

    // the session options name the SDKs by their instance names ("conviva", ...)
    private fun Set<String>.toAddonNames(): Set<AddonName> =
        mapNotNull { name -> AddonName.entries.firstOrNull { it.instanceName == name } }.toSet()

    private fun isDownload(type: CommonPlaybackType): Boolean =
        type == CommonPlaybackType.Download

    private fun getDurationInSeconds(metadata: AssetMetadata): Long? =
        metadata.durationInMilliseconds?.milliseconds?.inWholeSeconds

    /**
     * Joins the format fields with "|" in a fixed order and ends with the video quality, or
     * "UNKNOWN" when none is known. The result is null when there is no playout data, no asset or
     * no format.
     */
    private fun encodingInfo(data: CommonPlayoutResponseData?, metadata: AssetMetadata?): String? =
        data
            ?.asset
            ?.format
            ?.run {
                "$protection|$transport|$aCodec|$vCodec|$container|${metadata?.videoQuality ?: "UNKNOWN"}"
            }

    /**
     * Original sessions report their stream URL directly, while SSAI-modified sessions go through
     * the scheme check below.
     */
    private fun streamUrl(session: CommonPlayoutResponseData.Session): String? =
        when (session) {
            is CommonPlayoutResponseData.Session.Original -> session.streamUrl
            is CommonPlayoutResponseData.Session.SSAIModified -> ssaiContentStringUrl(session)
        }

    // an http(s) stream URL is reported as is, anything else falls back to the ads URL
    private fun ssaiContentStringUrl(session: CommonPlayoutResponseData.Session): String? {
        // A URL with no parseable scheme counts as non-http. The check ignores case, so "HTTPS" is
        // accepted just like "https".
        val isHttpUrl = URLComponents(session.streamUrl)
            .scheme
            ?.startsWith("http", ignoreCase = true)
            ?: false

        return if (isHttpUrl) {
            session.streamUrl
        } else {
            session.adsUrl
        }
    }

    private fun getAddonErrorMetadata(e: AddonError): AddonErrorMetadata =
        AddonErrorMetadata(
            errorMsg = "${e.name} - ${e.code}",
            adsFailoverMetadata = emptyMap()
        )

    /**
     * The message is "code - message" when a message exists and only the code otherwise. Code "E1"
     * with message "timeout" gives "E1 - timeout". The muted flag is true only when the
     * configuration lists that exact code.
     */
    private fun toConvivaPlayerError(
        e: CommonPlayerError,
        customProperties: Map<String, Any> = emptyMap()
    ): PlayerErrorMetadata = PlayerErrorMetadata(
        errorMsg = e.message?.let { "${e.code} - $it" } ?: e.code,
        isMuted = convivaConfiguration.mutedErrorCodes.contains(e.code),
        isFatal = e.isFatal,
        errorMetadata = customProperties,
        diagnostics = e.diagnostics?.toConvivaPlayerErrorDiagnostics()
    )

    private fun CommonPlayerError.Diagnostics.toConvivaPlayerErrorDiagnostics(): PlayerErrorMetadata.Diagnostics =
        PlayerErrorMetadata.Diagnostics(
            isTransient = isTransient,
            isRecoverable = isRecoverable,
            info = info
        )

    /**
     * Bandwidth, buffer and playback position are copied as they are, while the load figures are
     * rounded to tenths.
     */
    private fun DeviceHealth.toConvivaAttributes(): Map<String, Any?> {
        return buildMap {
            put("estimatedBandwidth", bandwidth)
            put("bufferedDuration", bufferHealth)
            // Rounds memoryLoad to the nearest tenth: 42.46 becomes 424.6, rounds to 425, and is
            // stored as 42.5.
            put("averageUsedMemory", memoryLoad.roundUp())
            put("playbackPosition", playbackPosition)

            // The CPU keys are written only when the device reports them, so a missing reading
            // leaves the key out instead of putting null.
            this@toConvivaAttributes.systemCpuLoad?.also { this["systemCpuLoad"] = it.roundUp() }
            this@toConvivaAttributes.appCpuLoad?.also { this["appCpuLoad"] = it.roundUp() }
        }
    }

    // rounds to one decimal place
    private fun Float.roundUp(): Float = round(this * 10) / 10
}
