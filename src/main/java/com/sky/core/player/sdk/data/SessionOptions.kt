/*
 * Holds the options for one playback session as a data class whose defaults apply to any argument
 * a caller leaves out; for example, the live edge tolerance defaults to 40 seconds, which is 40000
 * ms. Only autoPlay and startMuted are var, so they are the only options that can change after
 * construction; other changes need copy(). Construction checks minVideoQualityCap in the init
 * block. toCommonSessionOptions then copies a subset of these options into a CommonSessionOptions.
 * The default manifestUrlTransformer returns the url unchanged and ignores pod. Lambdas compare by
 * reference, so two instances built with separate transformer lambdas are never equal, even when
 * every other option matches.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.common.AdaptiveBitrateStrategy
import com.sky.core.player.sdk.common.AdaptiveBitrateStrategyFeatureFlags
import com.sky.core.player.sdk.common.BufferingStrategy
import com.sky.core.player.sdk.common.DVRWindowMode
import com.sky.core.player.sdk.common.MaxVideoFormat
import com.sky.core.player.sdk.common.TextTrackFormatType
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.liveactions.LiveActionsConfiguration
import com.sky.core.player.sdk.subtitles.SubtitleAppearance
import com.sky.core.player.sdk.thumbnails.ThumbnailConfiguration
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.trackselection.maxBitrateOrNull
import com.sky.core.player.sdk.util.CommonBitrates
import java.util.EnumSet
import kotlin.time.Duration.Companion.seconds

/**
 * The [SessionOptions] class is used to configure the playing session.
 * @param startPositionInMilliseconds Optional playhead position at which to start playback of the session.
 * @param startMuted Whether the session should start with audio muted.
 * @param minimumBufferDurationToBeginPlayback Amount of data in milliseconds which needs to have buffered before starting the playback, default null.
 */
data class SessionOptions(
    override var autoPlay: Boolean = true,
    override var startMuted: Boolean = false,
    override val preferredAudioLang: List<String>? = null,
    override val preferredSubtitleLang: List<String>? = null,
    override val startPositionInMilliseconds: Long? = null,
    override val startingBitRate: Int? = null,
    override val preferredSubtitleFormatType: TextTrackFormatType? = TextTrackFormatType.HYBRID,
    override val minimumBufferDurationToBeginPlayback: Int? = null,
    override val minimumBufferDuringStreamPlayback: Int? = null,
    override val enableAdsOnPause: Boolean = true,
    override val requestPlayerAnimation: Boolean = false,
    override val subtitleAppearance: SubtitleAppearance? = null,
    override val displayAddonsConfigurationOverride: DisplayAddonsConfiguration? = null,
    override val liveEdgeToleranceMilliseconds: Long = 40.seconds.inWholeMilliseconds,
    override val stallThresholdInMilliseconds: Long = 10_000L,
    override val startWithDebugVideoViewVisible: Boolean = false,
    override val originalManifestUrlQueryParams: Map<String, String> = emptyMap(),
    override val ssaiModifiedManifestUrlQueryParams: Map<String, String> = emptyMap(),
    override val dvrWindowMode: DVRWindowMode = DVRWindowMode.DEFAULT,
    override val bufferingLimitInMilliseconds: Long? = null,
    override val usesManifestManipulator: Boolean = false,
    override val sessionRetryRateLimitInMilliseconds: Long? = null,
    override val maxVideoFormat: MaxVideoFormat = MaxVideoFormat.UHD_FORMAT,
    override val supportedColorSpaces: List<OVP.ColorSpace> = listOf(
        OVP.ColorSpace.HDR10,
        OVP.ColorSpace.DolbyVision,
        OVP.ColorSpace.SDR
    ),
    override val advertisingStrategyOverride: AdvertisingStrategy? = null,
    override val livePrerollEnabled: Boolean = false,
    override val livePrerollBufferingEventDelayMs: Long = 0,
    val maxVideoQuality: VideoQualityCap = VideoQualityCap.None,
    val minVideoQualityCap: VideoQualityCap = VideoQualityCap.DEFAULT_MIN_VIDEO_QUALITY_CAP,
    val adaptiveTrackSelectionBandwidthFraction: Float? = null,
    val thumbnailConfiguration: ThumbnailConfiguration? = ThumbnailConfiguration(),
    val enableEndOfEventMarkerNotifications: Boolean = true,
    val mobileNetworkThrottleBitrate: Long? = CommonBitrates.HD_BITRATE,
    val disableAdStallResiliency: Boolean = false,
    val bufferMultiplier: Float = 1.0f,
    val bufferingStrategy: BufferingStrategy? = null,
    val tickIntervalFrequency: Long = 42L,
    val minDurationForQualityIncreaseMs: Int? = null,
    val maxDurationForQualityDecreaseMs: Int? = null,
    val minDurationToRetainAfterDiscardMs: Int? = null,
    val disableFullNetworkSpeedCheck: Boolean = false,
    val hideEventStreams: Boolean = true,
    val apply4k60fpsOutOfMemoryTracksWorkaround: Boolean = false,
    val filterUnsupportedLanguagesTextTracks: List<String> = emptyList(),
    val enableAudioTrackFiltering: Boolean = true,
    val manifestUrlTransformer: (url: String, pod: String) -> String = { url, _ -> url },
    val adaptiveBitrateStrategy: AdaptiveBitrateStrategy = AdaptiveBitrateStrategy.DEFAULT,
    val adaptiveBitrateStrategyFeatureFlags: EnumSet<AdaptiveBitrateStrategyFeatureFlags> = AdaptiveBitrateStrategyFeatureFlags.none(),
    private val forceSelectH264: Boolean = false,
    val enableMidStreamCdnSwitching: Boolean = false,
    val enableCdnBitrateCap: Boolean = false,
    val liveActionsConfiguration: LiveActionsConfiguration = LiveActionsConfiguration.None,
    val enableAutomaticAudioCapping: Boolean = true,
    override val requestTimeOutInMilliSeconds: Long = 10_000L,
    val deriveAdInfoFromManifest: Boolean = false,
    private val enableMediaTailorPagination: Boolean = false,
    val catchInternetConnectivityErrors: Boolean = true,
    val internetConnectivityCheckTimeOutInMilliSeconds: Long = 500L,
    val parallelAudioTracks: Int = 1,
    private val optedOutSdks: Set<String> = emptySet(),
    val handleAudioFocus: Boolean = true
) : BaseSessionOptions() {
    // The init block runs on every construction, including each copy() of this data class, so a
    // changed minVideoQualityCap is checked again.
    init {
        // Only the minimum cap goes through this check; maxVideoQuality is never passed to it. The
        // label string names the option being checked.
        with(VideoQualityCap) {
            minVideoQualityCap.ensureCapIsSimple("SessionOptions.minVideoQualityCap")
        }
    }

    // This property is declared in the class body rather than the primary constructor, so the data
    // class leaves it out of equals, hashCode, toString, copy and the componentN functions. It is
    // always null.
    val isVariantCapable: Boolean? = null

    // The empty companion object gives extension functions a SessionOptions.Companion receiver to
    // attach to.
    companion object

    // advertisingEnabled is true for any override that is not exactly AdvertisingStrategy.None, including
    // null. With the default null override, null != None, so ad tech is reported on.
    // Each language list keeps only
    // its first entry: listOf("de", "en") gives "de", and a null or empty list gives null.
    // enableMediaTailorPagination and optedOutSdks are private, and this conversion is the only
    // place this class passes them on.
    fun toCommonSessionOptions(): CommonSessionOptions =
        CommonSessionOptions(
            advertisingEnabled = advertisingStrategyOverride != AdvertisingStrategy.None,
            startPositionInMilliseconds = startPositionInMilliseconds,
            isAdsOnPauseEnabled = enableAdsOnPause,
            startMuted = startMuted,
            livePrerollEnabled = livePrerollEnabled,
            startingBitrateCap = maxVideoQuality.maxBitrateOrNull(),
            preferredAudioTrack = preferredAudioLang?.firstOrNull(),
            preferredSubtitleLang = preferredSubtitleLang?.firstOrNull(),
            usesManifestManipulator = usesManifestManipulator,
            enableMediaTailorPagination = enableMediaTailorPagination,
            optedOutSdks = optedOutSdks
        )
}
