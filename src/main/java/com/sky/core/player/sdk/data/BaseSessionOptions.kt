/*
 * The options every kind of session has, whatever else its options class adds (SessionOptions is
 * the one in use).
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.common.DVRWindowMode
import com.sky.core.player.sdk.common.MaxVideoFormat
import com.sky.core.player.sdk.common.TextTrackFormatType
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.subtitles.SubtitleAppearance

/**
 * Every subclass must supply each of these members; autoPlay and startMuted are the only ones
 * declared var, so only they can be reassigned through this type once the options exist.
 */
abstract class BaseSessionOptions {
    abstract var autoPlay: Boolean
    abstract var startMuted: Boolean
    /**
     * The language preferences are nullable lists, so null, an empty list and an ordered list of
     * several languages are three separate states that any reader of these options must handle.
     */
    abstract val preferredAudioLang: List<String>?
    abstract val preferredSubtitleLang: List<String>?
    abstract val startPositionInMilliseconds: Long?
    abstract val startingBitRate: Int?
    abstract val preferredSubtitleFormatType: TextTrackFormatType?
    abstract val minimumBufferDurationToBeginPlayback: Int?
    abstract val minimumBufferDuringStreamPlayback: Int?
    abstract val enableAdsOnPause: Boolean
    abstract val requestPlayerAnimation: Boolean
    abstract val subtitleAppearance: SubtitleAppearance?
    abstract val displayAddonsConfigurationOverride: DisplayAddonsConfiguration?
    abstract val liveEdgeToleranceMilliseconds: Long
    /**
     * liveEdgeToleranceMilliseconds and stallThresholdInMilliseconds are non-null Longs, so a
     * subclass must always give them a value, while bufferingLimitInMilliseconds and
     * sessionRetryRateLimitInMilliseconds are nullable and may be left unset.
     */
    abstract val stallThresholdInMilliseconds: Long
    abstract val startWithDebugVideoViewVisible: Boolean
    /**
     * Both query-parameter maps are non-null, so an empty map stands for no parameters; they are
     * kept apart, one for the manifest URL as given and one for the SSAI-modified URL.
     */
    abstract val originalManifestUrlQueryParams: Map<String, String>
    abstract val ssaiModifiedManifestUrlQueryParams: Map<String, String>
    abstract val dvrWindowMode: DVRWindowMode
    abstract val bufferingLimitInMilliseconds: Long?
    abstract val usesManifestManipulator: Boolean
    abstract val sessionRetryRateLimitInMilliseconds: Long?
    abstract val maxVideoFormat: MaxVideoFormat
    abstract val supportedColorSpaces: List<OVP.ColorSpace>
    abstract val advertisingStrategyOverride: AdvertisingStrategy?
    abstract val livePrerollEnabled: Boolean
    abstract val livePrerollBufferingEventDelayMs: Long
    abstract val requestTimeOutInMilliSeconds: Long
}
