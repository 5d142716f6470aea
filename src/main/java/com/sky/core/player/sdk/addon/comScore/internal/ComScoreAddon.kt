/*
 * Reports a playback session to a ComScore wrapper, acting as both a player addon and an ad
 * listener. initialiseAddon sets up the wrapper and caches user values. sessionDidStart builds
 * streaming metadata and a content type from the playout response. The player, ad and session
 * callbacks then drive trackPlay, trackPause, trackStop and the ad calls on the wrapper. Content
 * metadata is sent before the first play unless ads are due at the start position, and again after
 * every ad break that is not a post-roll. The fields are written at initialisation and session
 * start and read by every later callback.
 */
package com.sky.core.player.sdk.addon.comScore.internal

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.metadata.EventMetadata
import com.sky.core.player.addon.common.metadata.LiveMetadata
import com.sky.core.player.addon.common.metadata.VodMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.comScore.metadata.PersistentMetadata
import com.sky.core.player.sdk.addon.comScore.metadata.StreamingMetadata
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The proposition picks one of two field layouts in every metadata builder below: OneApp, or the
 * four other propositions.
 */
internal class ComScoreAddon(
    private val wrapper: ComScoreWrapper,
    private val deviceContext: DeviceContext,
    private val proposition: AppConfiguration.Proposition
) : Addon, AdListener {
    /**
     * Account segments joined with a pipe, so [a, b] becomes "a|b". It is null when the user
     * metadata or its segment list is null.
     */
    private var accountSegments: String? = null
    /**
     * Resume position in whole seconds, or 0 without a bookmark. Ad break start times are compared
     * against it to decide whether ads come first.
     */
    private var bookmarkTime: Long = 0
    /**
     * Holds the same call sign as station. Each proposition layout reads only one of the two.
     */
    private var feedType: String? = null
    /**
     * Null when no session options were given. Only an explicit false sets the advertisement load
     * flag.
     */
    private var isAdvertisingEnabled: Boolean? = null
    /**
     * Null until sessionDidStart runs. While it is null, setContentMetadata sends nothing.
     */
    private var mainContentType: ContentType? = null
    /**
     * Kept so updateAssetMetadata can rebuild metadata later. While it is null, a rebuild yields
     * null metadata.
     */
    private var playoutResponseData: CommonPlayoutResponseData? = null
    private var station: String? = null
    /**
     * Current content metadata, reused after ad breaks and on the first play. It is null when the
     * session has no asset metadata.
     */
    private var streamingMetadata: StreamingMetadata? = null

    /**
     * Whether the content metadata should be set on the first play event. This is cleared when
     * ads are due to play before the content, so the content metadata does not overwrite the
     * metadata of the ads.
     */
    private var shouldSetContentMetadataForFirstPlay: Boolean = true

    override fun name(): String = AddonName.Comscore.instanceName

    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        options: CommonSessionOptions?,
        metadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    ): Boolean {
        // Download and Preview assets return false. They leave the wrapper uninitialised and the
        // cached user values unset.
        return when (sessionItem.assetType) {
            CommonPlaybackType.Download,
            CommonPlaybackType.Preview -> false
            else -> {
                // Persistent metadata reaches the wrapper before any session callback can call its
                // tracking methods.
                initialiseWrapper(metadata?.deviceAdvertisingTrackingConsent)
                accountSegments = metadata?.accountSegment?.joinToString(separator = "|")
                feedType = metadata?.callSign
                isAdvertisingEnabled = options?.advertisingEnabled
                station = metadata?.callSign
                true
            }
        }
    }

    private fun initialiseWrapper(isDeviceAdvertisingTrackingConsent: Boolean?) {
        val persistentMetadata = PersistentMetadata.Builder().apply {
            // Consent is added to the builder only when known, so a null value leaves the
            // builder's own default.
            isDeviceAdvertisingTrackingConsent?.let(::withAdvertisingTrackingUserConsent)
        }.build()

        wrapper.initialise(persistentMetadata)
    }

    override fun sessionDidStart(playoutResponseData: CommonPlayoutResponseData, metadata: AssetMetadata?) {
        streamingMetadata = when (metadata) {
            is VodMetadata -> buildStreamingVodMetadata(metadata, playoutResponseData)
            is LiveMetadata -> buildStreamingLiveMetadata(metadata, playoutResponseData)
            null -> null
        }

        this.playoutResponseData = playoutResponseData

        // The when is exhaustive over playback types. For example, Clip is counted as short-form
        // on-demand while FullEventReplay is long-form.
        mainContentType = when (playoutResponseData.playbackType) {
            CommonPlaybackType.SingleLiveEvent, CommonPlaybackType.Linear, CommonPlaybackType.LiveStb -> ContentType.Live
            CommonPlaybackType.FullEventReplay, CommonPlaybackType.Vod, CommonPlaybackType.VodStb -> ContentType.LongFormOnDemand
            CommonPlaybackType.Clip, CommonPlaybackType.Preview -> ContentType.ShortFormOnDemand
            CommonPlaybackType.Download -> ContentType.Other
        }

        // Converts milliseconds to whole seconds, truncating, so a bookmark at 90500 ms gives 90.
        // A missing bookmark or position gives 0.
        bookmarkTime = playoutResponseData.bookmark?.positionMS?.toDuration(DurationUnit.MILLISECONDS)?.inWholeSeconds ?: 0
    }

    override fun updateAssetMetadata(metadata: AssetMetadata?) {
        // Uses the response cached at session start. If none was cached yet, the new metadata
        // becomes null.
        streamingMetadata = when (metadata) {
            is VodMetadata -> playoutResponseData?.let { buildStreamingVodMetadata(metadata, it) }
            is LiveMetadata -> playoutResponseData?.let { buildStreamingLiveMetadata(metadata, it) }
            null -> null
        }

        // The measurement is stopped, relabelled and restarted. When the metadata is null the
        // relabelling is skipped, but stop and play still happen.
        wrapper.trackStop() // Reset existing session
        setContentMetadata(streamingMetadata, mainContentType)
        wrapper.trackPlay() // Restart with updated metadata
    }

    override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {
        // Recomputed on every delivery of ad breaks, so the latest list decides the first-play
        // behaviour.
        shouldSetContentMetadataForFirstPlay = willPlayContentBeforeAds(adBreaks, bookmarkTime)
    }

    override fun onSSAISessionReleased() {
        // Restores the default so content metadata is set again on the next first play.
        shouldSetContentMetadataForFirstPlay = true
    }

    override fun nativePlayerWillSeek(position: Long) {
        wrapper.trackSeekStart()
    }

    /**
     * Checks whether playback will be resumed prior to any ad breaks. This is used to determine
     * whether to set ComScore meta data on the first content play event. The restart after the
     * ad break will eventually set the correct meta data.
     *
     * @param bookmark The bookmark position of the content, in whole seconds, or 0 when there is none.
     * @return Whether the content will be played before any ads or not.
     */
    private fun willPlayContentBeforeAds(adBreaks: List<AdBreakData>, bookmark: Long): Boolean {
        // With no ad breaks, content always plays first.
        if (adBreaks.isEmpty()) {
            return true
        }

        // Only a break starting exactly at the bookmark and holding at least one ad counts. With
        // bookmark 0, a break at 0 with two ads gives false. A break at 0 with no ads, or a break
        // at 600, leaves the result true.
        adBreaks.forEach { adBreak ->
            if (adBreak.startTime == bookmark) {
                if (adBreak.ads.isNotEmpty()) {
                    return false
                }
            }
        }

        return true
    }

    override fun nativePlayerWillPlay() {
        // One-shot flag, so later plays, such as after a pause, only call trackPlay with the
        // metadata already set.
        if (shouldSetContentMetadataForFirstPlay) {
            setContentMetadata(streamingMetadata, mainContentType)
            shouldSetContentMetadataForFirstPlay = false
        }
        wrapper.trackPlay()
    }

    override fun nativePlayerWillPause() {
        wrapper.trackPause()
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        // Live content always gets the live ad type. Content types outside the three listed get
        // Other, as do null ones.
        val adType = when (mainContentType) {
            ContentType.Live -> AdType.Live
            ContentType.LongFormOnDemand,
            ContentType.ShortFormOnDemand -> when (adData.positionWithinAdBreak?.type) {
                AdPositionType.PreRoll -> AdType.LinearOnDemandPreRoll
                AdPositionType.MidRoll -> AdType.LinearOnDemandMidRoll
                AdPositionType.PostRoll -> AdType.LinearOnDemandPostRoll
                else -> return
            }
            else -> AdType.Other
        }

        // Built only from the ad's own data, not from the content metadata. Any missing id is
        // passed as null.
        val metadata = StreamingMetadata.Builder()
            .withAssetLength(adData.duration)
            .withAdTagUrl(adData.adTagUrl)
            .withAdServerCampaign(adData.huluCCR?.campaignId)
            .withAdCreativeId(adData.huluCCR?.creativeId)
            .withAdPlacementId(adData.huluCCR?.placementId)
            .buildAd()

        // Metadata must reach the wrapper before the advert start so the start is reported against
        // this ad.
        wrapper.setAdMetadata(metadata, adType)
        wrapper.trackAdvertStart()
    }

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        // After a post-roll no content follows, so content is not restarted. A break whose
        // position data is null does restart content.
        if (adBreak.positionWithinStream?.type != AdPositionType.PostRoll) {
            setContentMetadata(streamingMetadata, mainContentType)
            wrapper.trackPlay()
        }
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        // Each ad ends with a stop. Content measurement resumes only when the whole break ends.
        wrapper.trackStop()
    }

    override fun onSessionKilled() {
        wrapper.trackStop()
    }

    override fun onSessionErrored() {
        wrapper.trackStop()
    }

    override fun onSessionEndAfterContentFinished() {
        wrapper.trackStop()
    }

    override fun sessionWillRetry(error: CommonPlayerError) {
        // A retry pauses measurement, and sessionDidRetry resumes it without rebuilding metadata.
        wrapper.trackPause()
    }

    override fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        metadata: AssetMetadata?,
        mode: RetryMode
    ) {
        wrapper.trackPlay()
    }

    private fun buildCommon(metadata: AssetMetadata): StreamingMetadata.Builder {
        // This is true for both live and VOD metadata, the only two types the builders pass in.
        val isVodTypeMetadata = metadata is LiveMetadata || metadata is VodMetadata
        // True only when advertising was explicitly disabled. A null option gives false.
        val isAdvertisementLoadFlag = isVodTypeMetadata && isAdvertisingEnabled == false

        // Maps three known platform names to display labels. Any other platform gives a null c4.
        val c4 = when (deviceContext.platformName) {
            "AndroidTV" -> "Android TV"
            "FireTV" -> "Amazon Fire TV"
            "tvOS" -> "AppleTV"
            else -> null
        }

        val builder = StreamingMetadata.Builder()
            .withC4(c4)
            .withBrand(metadata.networkName)
            .withContentGenre(metadata.subGenre)
            .withCompleteEpisode(metadata.isFullEpisode)
            .withAssetLength(metadata.durationInMilliseconds)
            .withProgramId(metadata.seriesMetadata?.seriesId)
            .withSeasonNumber(metadata.seriesMetadata?.seasonNumber)
            .withEpisodeNumber(metadata.seriesMetadata?.episodeNumber)
            .withFeedType(feedType)
            .withAdvertisementLoadFlag(isAdvertisementLoadFlag)

        // Exhaustive over propositions, so adding a proposition requires choosing one of the two
        // layouts here and in both builders.
        when (proposition) {
            // In this layout, c3 is a fixed prefix followed by the account segments, which
            // interpolates as "null" when there are none. Station uses the network name and the
            // episode title uses the asset name.
            AppConfiguration.Proposition.Peacock,
            AppConfiguration.Proposition.Nowtv,
            AppConfiguration.Proposition.SkyShowtime,
            AppConfiguration.Proposition.ShowMax -> builder
                .withC3("peacock-$accountSegments")
                .withStation(metadata.networkName)
                .withEpisodeTitle(metadata.name)

            // OneApp uses the network name as c3, the cached call sign as station and the series
            // episode title.
            AppConfiguration.Proposition.OneApp -> builder
                .withC3(metadata.networkName)
                .withStation(station)
                .withEpisodeTitle(metadata.seriesMetadata?.episodeTitle)
        }

        return builder
    }

    private fun buildStreamingVodMetadata(
        metadata: VodMetadata,
        data: CommonPlayoutResponseData
    ): StreamingMetadata {
        // Program title prefers the series name and falls back to the programme name.
        val builder = buildCommon(metadata)
            .withProgramTitle(metadata.seriesMetadata?.seriesName ?: metadata.programmeName)

        when (proposition) {
            AppConfiguration.Proposition.Peacock,
            AppConfiguration.Proposition.Nowtv,
            AppConfiguration.Proposition.SkyShowtime,
            AppConfiguration.Proposition.ShowMax -> builder
                .withC6(
                    c6Title = metadata.seriesMetadata?.seriesName ?: metadata.name,
                    brand = metadata.networkName,
                    programGenre = metadata.subGenre
                )
                .withContentId(data.contentId)

            // OneApp takes the content id from third-party data and falls back to the literal "0"
            // when that path is null.
            AppConfiguration.Proposition.OneApp -> builder
                .withC6(metadata.seriesMetadata?.seriesName ?: metadata.programmeName)
                .withContentId(data.thirdPartyData?.freewheel?.contentId ?: "0")
        }

        // Airdates are set only when present, leaving the builder's own values otherwise.
        metadata.availableSince?.let(builder::withDigitalAirdate)
        metadata.tvAirdate?.let(builder::withTvAirdate)

        return builder.build()
    }

    private fun buildStreamingLiveMetadata(
        metadata: LiveMetadata,
        data: CommonPlayoutResponseData
    ): StreamingMetadata {
        val builder = buildCommon(metadata)
        // Event metadata is identified by content id, and other live metadata by service key.
        // OneApp ignores both.
        val contentId = if (metadata is EventMetadata) data.contentId else data.serviceKey

        when (proposition) {
            AppConfiguration.Proposition.Peacock,
            AppConfiguration.Proposition.Nowtv,
            AppConfiguration.Proposition.SkyShowtime,
            AppConfiguration.Proposition.ShowMax -> builder
                .withC6(
                    c6Title = metadata.name,
                    brand = metadata.networkName,
                    programGenre = metadata.subGenre
                )
                .withProgramTitle(metadata.channelName)
                .withContentId(contentId)

            AppConfiguration.Proposition.OneApp -> builder
                .withC6(metadata.programmeName)
                .withProgramTitle(metadata.programmeName)
                .withContentId(data.thirdPartyData?.freewheel?.contentId ?: "0")
        }

        metadata.programmeStarted?.let(builder::withDigitalAirdate)
        metadata.tvAirdate?.let(builder::withTvAirdate)

        return builder.build()
    }

    private fun setContentMetadata(
        streamingMetadata: StreamingMetadata?,
        contentType: ContentType?
    ) {
        // Both values are required. Before session start, or without asset metadata, nothing is
        // sent and the caller's track calls still run.
        if (streamingMetadata != null && contentType != null) {
            wrapper.setContentMetdata(streamingMetadata, contentType)
        }
    }
}
