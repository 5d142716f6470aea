/*
 * Builds the content, ad and track metadata maps reported to Conviva by layering extra keys on top
 * of the maps from a wrapped common adapter. The adapter keeps no mutable state of its own. Every
 * player or session callback takes the current Data value and returns a new one made with copy, so
 * the caller must keep and pass back the latest instance. initialiseAddon must run first, because
 * it asks the common adapter for its CommonData and builds the first Data around it. The maps are
 * lazy: each Data instance computes them on first read, and each copy recomputes them from its own
 * fields.
 */
package com.sky.core.player.sdk.addon.conviva.metadata.adapters

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.data.track.CommonTrackMetadata
import com.sky.core.player.addon.common.error.AddonError
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.internal.data.PlayerMetadata
import com.sky.core.player.addon.common.internal.util.formatDate
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.conviva.data.ConvivaMetadata
import com.sky.core.player.sdk.addon.conviva.putAndDefaultToNA
import com.sky.core.player.sdk.addon.conviva.putUnlessNull
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.metadata.CompositingMetadataAdapter
import java.util.Locale
import kotlin.time.Duration.Companion.milliseconds

/**
 * Wraps commonMetadataAdapter and adds its own fields. The profile id, player metadata and player
 * name given to the constructor are copied into every Data it creates, so they stay fixed for the
 * adapter's life.
 */
internal class ConvivaOneAppMetadataAdapter(

    private val commonMetadataAdapter: AddonMetadataAdapter,

    private val obfuscatedMParticleProfileId: String,
    private val playerMetadata: PlayerMetadata?,
    private val playerName: String?,

    ) : CompositingMetadataAdapter<ConvivaOneAppMetadataAdapter.Data, CommonConvivaMetadataAdapter.CommonData>(
    commonMetadataAdapter
) {

    /**
     * Immutable snapshot of the session's metadata. commonData carries everything the common
     * adapter tracks, and the other fields come from this adapter's callbacks. Because it is a
     * data class, changes are made with copy. Only the constructor fields take part in equals and
     * copy, not the lazy maps.
     */
    data class Data(
        override val playerErrorMetadata: ConvivaMetadata.PlayerErrorMetadata? = null,
        override val addonErrorMetadata: ConvivaMetadata.AddonErrorMetadata? = null,
        private val adConfigMetadata: Map<String, Any?> = emptyMap(),
        internal val commonData: CommonConvivaMetadataAdapter.CommonData,
        private val obfuscatedMParticleProfileId: String,
        private val playerName: String? = null,
        private val sessionOptions: CommonSessionOptions,
        private val playoutResponseData: CommonPlayoutResponseData? = null,
        private val assetMetadata: AssetMetadata? = null,
        private val playerMetadata: PlayerMetadata?,
        internal val firstSetAudioTrack: CommonTrackMetadata? = null,
        internal val firstSetSubtitleTrack: CommonTrackMetadata? = null
    ) : ConvivaMetadata {
        /**
         * This getter and the ones below forward straight to commonData, so replacing commonData
         * through compositeMetadata changes them all at once.
         */
        override val playbackType: CommonPlaybackType
            get() = commonData.playbackType

        override val playerInfo: Map<String, Any?>
            get() = commonData.playerInfo

        override val playbackMetrics: Map<String, Any?>
            get() = commonData.playbackMetrics

        override val renderedFrameRateFps: Int
            get() = commonData.renderedFrameRateFps

        override val playHeadTime: Long
            get() = commonData.playHeadTime

        override val droppedFrames: Int
            get() = commonData.droppedFrames

        override val currentBitrateKbps: Int
            get() = commonData.currentBitrateKbps

        override val durationChangedMetadata: Map<String, Any?>
            get() = commonData.durationChangedMetadata

        override val externalDisplayEventMetadata: Pair<String, Any?>
            get() = commonData.externalDisplayEventMetadata

        override val deviceHealthMetadata: Map<String, Any?>
            get() = commonData.deviceHealthMetadata

        override val adaptiveTrackSelectionMetadata: Map<String, Any?>
            get() = commonData.adaptiveTrackSelectionMetadata

        /**
         * Computed once per Data instance, on first read. Common keys go in first, so any key
         * written below with the same name replaces the common value.
         */
        override val contentMetadata: Map<String, Any?> by lazy {
            mutableMapOf<String, Any?>().apply {

                putAll(commonData.contentMetadata)

                putUnlessNull("Conviva.playerName", playerName)
                // Always written; appSessionId takes the profile id given to the adapter's
                // constructor.
                put("appSessionId", obfuscatedMParticleProfileId)
                put("appVersion", commonData.applicationBuildVersion)
                put("version", commonData.applicationVersion)
                // The string template holds the built name, e.g. "[abc] Show - Ep1"; see
                // assetName.
                put("Conviva.assetName", "$assetName")
                put("mutedVideoStart", "${sessionOptions.startMuted}")
                put("videoId", commonData.identifier)
                putUnlessNull("assetEncInfo", commonData.encodingInfo)
                putUnlessNull("brand", brand)
                putUnlessNull("deviceId", deviceId)
                // Gives -1 for linear playback or an unknown duration, otherwise milliseconds,
                // while contentLength below carries seconds as text.
                putUnlessNull("Conviva.duration", assetDuration)
                // assetLength is never null, so this key is always present, holding "-1" when
                // playback is linear or the length is unknown.
                putUnlessNull("contentLength", "$assetLength")
                putUnlessNull("episodeNumber", assetMetadata?.seriesMetadata?.episodeNumber?.toString())
                putUnlessNull("episodeTitle", assetMetadata?.seriesMetadata?.episodeTitle?.takeIfNotBlank())
                putUnlessNull("geostation", commonData.userMetadata?.geostation)
                // Every branch of playbackStartPos falls back to 0, so this value is never null.
                putUnlessNull("playbackStartPosition", playbackStartPos?.toString())
                putUnlessNull("playerVendor", playerMetadata?.vendorPlayerName)
                putUnlessNull("playerVersion", playerMetadata?.vendorPlayerVersion)
                putUnlessNull("product", product)
                // Only the first account segment is sent; an empty segment list gives null.
                putUnlessNull("profile", commonData.userMetadata?.accountSegment?.firstOrNull())
                putUnlessNull("season", assetMetadata?.seriesMetadata?.seasonNumber?.toString())
                putUnlessNull("show", show)
                putUnlessNull("streamProtocol", "HLS")
                putUnlessNull("syndicator", commonData.userMetadata?.syndicator)
                putUnlessNull("tmsShowID", assetMetadata?.graceId)
                putUnlessNull("streamtype", commonData.streamType)
                putUnlessNull("language", language)
                putUnlessNull("channel", assetMetadata?.channelName)
                putUnlessNull("genre", assetMetadata?.genre)
                // sport and league are always sent as null
                putUnlessNull("sport", assetMetadata?.sportsMetadata.let { null })
                putUnlessNull("league", assetMetadata?.sportsMetadata.let { null })
                putUnlessNull("stitchType", "SERVER")
                // "CTS" for linear playback, "EMT" otherwise.
                putUnlessNull("stitchVendor", stitchVendor)
                // Both rating and the bookmark fallback in playbackStartPos depend on
                // playoutResponseData, which only sessionDidStart sets.
                putUnlessNull("rating", playoutResponseData?.rating)
                putUnlessNull("prefetched", "${sessionOptions.isPrefetch}")
                putUnlessNull("mvpd", assetMetadata?.videoMvpd)
                putUnlessNull("entitlement", assetMetadata?.entitlement)
                putUnlessNull("isFromBackground", assetMetadata?.isFromBackground?.toString())
                putUnlessNull("videoInitialized", assetMetadata?.videoInitialized)
                putUnlessNull("eventType", assetMetadata?.eventType)
                // Air date as "yyyy-MM-dd" text, read from commonData's tvAirdate; see airDate.
                putUnlessNull("publicationDate", airDate)
            }
        }

        /**
         * Starts from the common ad metadata. The extra keys are added only while commonData holds
         * both an ad and an ad break, so outside an ad this map equals the common one. toMap turns
         * the result into a read-only map.
         */
        override val adMetadata: Map<String, Any?> by lazy {
            mutableMapOf<String, Any?>().apply {
                putAll(commonData.adMetadata)

                if (commonData.adData != null && commonData.adBreak != null) {
                    put("appSessionId", obfuscatedMParticleProfileId)
                    put("version", commonData.applicationVersion)
                    put("mutedVideoStart", "${sessionOptions.startMuted}")
                    // Reads isFromBackground from commonData.assetMetadata, while contentMetadata
                    // reads it from this Data's own assetMetadata field; the two can differ.
                    putAndDefaultToNA("isFromBackground", commonData.assetMetadata?.isFromBackground?.toString())
                    put("videoId", commonData.identifier)
                    putAndDefaultToNA("c3.ad.creativeId", commonData.adData?.convivaAdInsights?.creativeId)
                    // Both creative id keys take the same creativeId value.
                    putAndDefaultToNA(
                        "c3.ad.firstCreativeId",
                        commonData.adData?.convivaAdInsights?.creativeId
                    )
                    // The ad stitcher is always "EMT", whereas stitchVendor in contentMetadata
                    // switches to "CTS" for linear playback.
                    putUnlessNull("c3.ad.adStitcher", "EMT")
                    putUnlessNull("mrmCreativeRenditionID", commonData.adData?.convivaAdInsights?.renditionId)
                    putUnlessNull("brand", brand)
                    putUnlessNull("deviceId", deviceId)
                    putUnlessNull("episodeTitle", assetMetadata?.seriesMetadata?.episodeTitle?.takeIfNotBlank())
                    putUnlessNull("product", product)
                    putUnlessNull("show", show)
                    putUnlessNull("streamtype", commonData.streamType)
                    putAndDefaultToNA("c3.ad.type", "NA")
                    putAndDefaultToNA("resellerName", "NA")
                    putAndDefaultToNA("mrmSiteSectionID", "NA")
                    putAndDefaultToNA("thirdPartyTagProvider", commonData.adData?.system)
                    putAndDefaultToNA("mrmResellerID", commonData.adData?.convivaAdInsights?.adNetworkID)
                    putAndDefaultToNA("c3.ad.advertiserName", commonData.adData?.convivaAdInsights?.advertiser)
                    putAndDefaultToNA("creativeDuration", commonData.adData?.convivaAdInsights?.duration)
                    putAndDefaultToNA("siteSection", commonData.adData?.convivaAdInsights?.sitesection)
                    putAndDefaultToNA("siteSectionTag", commonData.adData?.convivaAdInsights?.csid)
                    putAndDefaultToNA("mrmCampaignID", commonData.adData?.huluCCR?.campaignId)
                    putAndDefaultToNA("placementName", commonData.adData?.huluCCR?.placementName)
                    putAndDefaultToNA("mrmPlacementID", commonData.adData?.huluCCR?.placementId)
                }
            }.toMap()
        }

        /**
         * Empty until a track has been set. For example, after an audio track is set and no
         * subtitle track, it holds only the language key.
         */
        override val trackMetadata: Map<String, Any?> by lazy {
            buildMap {
                // Uses the first set audio and first set subtitle track, which may not be the current ones.
                if (firstSetAudioTrack != null) {
                    put("language", firstSetAudioTrack.language)
                }
                if (firstSetSubtitleTrack != null) {
                    put("ccLanguage", firstSetSubtitleTrack.language)
                }
            }
        }

        /**
         * brand, language and show turn blank strings into null, so those keys are left out rather
         * than sent empty.
         */
        private val brand: String?
            get() = commonData.userMetadata?.brand?.takeIfNotBlank()

        private val product: String?
            get() = commonData.userMetadata?.product

        private val deviceId: String?
            get() = commonData.userMetadata?.deviceAdvertisingId

        private val language: String?
            get() = assetMetadata?.language?.takeIfNotBlank()

        /**
         * Prefers a non-blank series name and falls back to the asset's name.
         */
        private val show: String?
            get() = assetMetadata?.seriesMetadata?.seriesName?.takeIfNotBlank()
                ?: assetMetadata?.name

        /**
         * Reads commonData.assetMetadata, not this Data's assetMetadata field. Blank parts count
         * as missing. With identifier "abc", series "Show" and episode "Ep1" the result is "[abc]
         * Show - Ep1". With only the asset name "Film" it is "[abc] Film", and with nothing it is
         * "[abc]".
         */
        private val assetName: String
            get() {
                val episodeName: String? = commonData.assetMetadata?.seriesMetadata?.episodeTitle?.takeIfNotBlank()
                val seriesName: String? = commonData.assetMetadata?.seriesMetadata?.seriesName?.takeIfNotBlank()
                val assetName: String? = commonData.assetMetadata?.name?.takeIfNotBlank()

                // Series plus episode wins over asset plus episode. An episode title with neither
                // name is dropped, leaving the series or asset name alone if one exists.
                val secondPart: String? = when {
                    seriesName != null && episodeName != null ->
                        "$seriesName - $episodeName"

                    assetName != null && episodeName != null ->
                        "$assetName - $episodeName"

                    seriesName != null ->
                        "$seriesName"

                    assetName != null ->
                        "$assetName"

                    else -> null
                }

                return if (secondPart != null) {
                    "[${commonData.identifier}] $secondPart"
                } else {
                    "[${commonData.identifier}]"
                }
            }

        /**
         * Seconds as text, or "-1" for linear playback or when commonData has no duration in
         * seconds; e.g. a 90 second asset gives "90".
         */
        private val assetLength: String
            get() {
                return if (commonData.playbackType.isLinear) {
                    "-1"
                } else {
                    commonData.assetDurationInSeconds?.toString() ?: "-1"
                }
            }

        /**
         * Duration of the asset in milliseconds, or -1 for linear playback or when it is unknown.
         */
        private val assetDuration: Long
            get() {
                return if (commonData.playbackType.isLinear) {
                    -1L
                } else {
                    commonData.assetDurationInMillis ?: -1L
                }
            }

        /**
         * Air date of the asset, formatted as "yyyy-MM-dd", or null if not available.
         */
        private val airDate: String?
            get() {
                return commonData.assetMetadata?.tvAirdate?.let {
                    formatDate(it.time.milliseconds, "yyyy-MM-dd", Locale.US)
                }
            }

        /**
         * Position, in milliseconds, the playback was requested to start at: the session start
         * position, else the bookmark position, else 0. Always 0 for linear playback.
         */
        private val playbackStartPos: Long?
            get() {
                // Example: for non-linear playback with no session start position and a bookmark
                // at 30000 ms, the result is 30000. The same case without playoutResponseData
                // gives 0. A session start position always wins over the bookmark.
                return (if (commonData.playbackType.isLinear) {
                    0L
                } else if (playoutResponseData == null) {
                    sessionOptions.startPositionInMilliseconds ?: 0L
                } else {
                    sessionOptions.startPositionInMilliseconds ?: playoutResponseData.bookmark?.positionMS ?: 0L
                }).milliseconds.inWholeMilliseconds
            }

        private val stitchVendor: String
            get() {
                return if (commonData.playbackType.isLinear) {
                    "CTS"
                } else {
                    "EMT"
                }
            }

    }

    /**
     * Initialises the common adapter first and casts its result to CommonData; any other result
     * type throws ClassCastException. A null sessionOptions fails checkNotNull with
     * IllegalStateException, which matters because contentMetadata reads startMuted and isPrefetch
     * from it unconditionally. The new Data starts with no asset, playout response, errors or
     * tracks.
     */
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata,
    ): Data {
        val commonData = commonMetadataAdapter.initialiseAddon(
            sessionItem,
            sessionOptions,
            userMetadata,
            sessionMetadata,
        ) as CommonConvivaMetadataAdapter.CommonData

        return Data(
            commonData = commonData,
            obfuscatedMParticleProfileId = obfuscatedMParticleProfileId,
            playerName = playerName,
            sessionOptions = checkNotNull(sessionOptions) { "session options can't be null" },
            playerMetadata = playerMetadata,
        )
    }

    /**
     * Hands out commonData so its state can be updated separately; compositeMetadata below puts
     * the updated value back.
     */
    override fun getCompositedMetadata(metadata: Data): CommonConvivaMetadataAdapter.CommonData {
        return metadata.commonData
    }

    override fun compositeMetadata(
        metadata: Data,
        state: CommonConvivaMetadataAdapter.CommonData,
    ): Data {
        // copy keeps every other field, including the first set tracks and the asset metadata.
        return metadata.copy(
            commonData = state
        )
    }

    /**
     * The error argument is not read. The player error metadata is taken from what the passed
     * commonData already holds.
     */
    override fun nativePlayerDidError(metadata: Data, error: CommonPlayerError): Data {
        return metadata.copy(
            playerErrorMetadata = metadata.commonData.playerErrorMetadata
        )
    }

    override fun sessionWillStart(
        metadata: Data,
        assetMetadata: AssetMetadata?,
    ): Data {
        return metadata.copy(
            assetMetadata = assetMetadata,
        )
    }

    /**
     * Both arguments replace what is stored, so a null assetMetadata here clears the one set by
     * sessionWillStart.
     */
    override fun sessionDidStart(
        metadata: Data,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ): Data {
        return metadata.copy(
            playoutResponseData = playoutResponseData,
            assetMetadata = assetMetadata,
        )
    }

    override fun sessionWillRetry(metadata: Data, error: CommonPlayerError): Data {
        return metadata.copy(
            playerErrorMetadata = metadata.commonData.playerErrorMetadata
        )
    }

    /**
     * Only the first audio track is kept. Once firstSetAudioTrack is set, later calls return an
     * equal copy; e.g. setting English and then French leaves English.
     */
    override fun nativePlayerDidSetAudioTrack(metadata: Data, audioTrack: CommonTrackMetadata): Data {
        return metadata.copy(
            firstSetAudioTrack = metadata.firstSetAudioTrack ?: audioTrack
        )
    }

    /**
     * A null subtitle track leaves the field unset, so the first non-null track set afterwards is
     * the one kept.
     */
    override fun nativePlayerDidSetTextTrack(metadata: Data, subtitleTrack: CommonTrackMetadata?): Data {
        return metadata.copy(
            firstSetSubtitleTrack = metadata.firstSetSubtitleTrack ?: subtitleTrack
        )
    }

    /**
     * As in nativePlayerDidError, the error details come only from commonData; error, adData and
     * adBreak are not read.
     */
    override fun onAdError(
        metadata: Data,
        error: CommonPlayerError,
        adData: AdData?,
        adBreak: AdBreakData,
    ): Data {
        return metadata.copy(
            playerErrorMetadata = metadata.commonData.playerErrorMetadata
        )
    }

    /**
     * Follows the same pattern for addon errors, copying commonData's addonErrorMetadata.
     */
    override fun onAddonError(metadata: Data, error: AddonError): Data {
        return metadata.copy(
            addonErrorMetadata = metadata.commonData.addonErrorMetadata
        )
    }

    /**
     * The failover URL and CDN are not read here; only commonData's player error metadata is
     * copied.
     */
    override fun onCdnSwitched(
        metadata: Data,
        failoverUrl: String,
        failoverCdn: String,
        error: CommonPlayerError,
    ): Data {
        return metadata.copy(
            playerErrorMetadata = metadata.commonData.playerErrorMetadata
        )
    }

    private companion object {

        /**
         * Returns null if the String is null or blank, otherwise the String itself.
         */
        fun String?.takeIfNotBlank(): String? {
            // Blank includes whitespace-only text, so "  " also gives null.
            return when {
                this.isNullOrBlank() -> null
                else -> this
            }
        }

    }
}
