/*
 * Translates player-side enums, playout data and configuration into the enum values, environments
 * and strings that Ocellus SDK messages expect. Each function is a single `when` over one source
 * value with no shared state. Nullable receivers and unmatched cases fall back to an UNSPECIFIED
 * or UNKNOWN value, so a message field always gets filled. The one exception is the ad technology
 * mapper, which returns null. Device type and platform both read the same platformName string. The
 * two Proposition mappers list the same five propositions.
 */
package com.sky.core.player.sdk.addon.ocellus

import com.nbcuni.ocellussdk.client.EventStorageType
import com.nbcuni.ocellussdk.client.OcellusEnv
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.AdStarted
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.ContentChanged
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.DAISessionError
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.TextTrackChanged
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.Device
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.Header
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdType
import com.sky.core.player.addon.common.data.track.CommonTextTrackFormat
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.sdk.addon.ocellus.config.OcellusDeviceConfiguration
import com.sky.core.player.sdk.addon.ocellus.config.OcellusEnvironment
import com.sky.core.player.sdk.addon.ocellus.config.OcellusStorageType

@Suppress("MagicNumber")
internal fun CommonPlayoutResponseData.ColorSpace?.toOcellus(): ContentChanged.ColorSpace =
    when (this) {
        CommonPlayoutResponseData.ColorSpace.DolbyVision -> ContentChanged.ColorSpace.COLOR_SPACE_DOLBY
        // All three HDR variants collapse into one HDR value. A null receiver or any color space
        // not listed here becomes UNSPECIFIED.
        CommonPlayoutResponseData.ColorSpace.DisplayHDR,
        CommonPlayoutResponseData.ColorSpace.HDR10,
        CommonPlayoutResponseData.ColorSpace.HDR10Plus,
            -> ContentChanged.ColorSpace.COLOR_SPACE_HDR
        CommonPlayoutResponseData.ColorSpace.SDR -> ContentChanged.ColorSpace.COLOR_SPACE_SDR
        else -> ContentChanged.ColorSpace.COLOR_SPACE_UNSPECIFIED
    }

@Suppress("MagicNumber")
internal fun CommonPlaybackType.toOcellusContentType(metadata: AssetMetadata?): Header.ContentType =
    when (this) {
        CommonPlaybackType.Vod,
        CommonPlaybackType.VodStb,
            -> {
            // A Vod asset is an episode when flagged as a full episode or when its content type
            // mentions "episode"; everything else is treated as a movie
            if (metadata?.isFullEpisode == true || (metadata?.contentType?.contains(
                    "episode",
                    ignoreCase = true
                ) == true)
            ) {
                Header.ContentType.CONTENT_TYPE_EPISODE
            } else {
                Header.ContentType.CONTENT_TYPE_MOVIE
            }
        }
        // Both linear playback kinds report as linear. Preview is reported as a trailer, and any
        // other playback type becomes UNSPECIFIED.
        CommonPlaybackType.Linear, CommonPlaybackType.LiveStb -> Header.ContentType.CONTENT_TYPE_LINEAR
        CommonPlaybackType.SingleLiveEvent -> Header.ContentType.CONTENT_TYPE_SINGLE_LIVE_EVENT
        CommonPlaybackType.FullEventReplay -> Header.ContentType.CONTENT_TYPE_FULL_EVENT_REPLAY
        CommonPlaybackType.Clip -> Header.ContentType.CONTENT_TYPE_CLIP
        CommonPlaybackType.Preview -> Header.ContentType.CONTENT_TYPE_TRAILER
        else -> Header.ContentType.CONTENT_TYPE_UNSPECIFIED
    }

/**
 * The transport is lower-cased before matching, so "DASH" and "Dash" both map to DASH. A null
 * Capabilities or null transport makes the subject null, which falls to UNSPECIFIED.
 */
@Suppress("MagicNumber")
internal fun CommonPlayoutResponseData.Capabilities?.toDeliveryMethod() =
    when (this?.transport?.lowercase()) {
        "dash" -> ContentChanged.DeliveryMethod.DELIVERY_METHOD_DASH
        "hls" -> ContentChanged.DeliveryMethod.DELIVERY_METHOD_HLS
        else -> ContentChanged.DeliveryMethod.DELIVERY_METHOD_UNSPECIFIED
    }

/**
 * The reason is matched case-insensitively, so "MediaTailor" maps to FAILOVER_REASON_MEDIATAILOR.
 * Any other text yields UNKNOWN.
 */
@Suppress("MagicNumber")
fun String.toOcellusAdsFailoverReason(): DAISessionError.FailoverReason =
    when (this.lowercase()) {
        "mediatailor" -> DAISessionError.FailoverReason.FAILOVER_REASON_MEDIATAILOR
        "vam" -> DAISessionError.FailoverReason.FAILOVER_REASON_VAM
        else -> DAISessionError.FailoverReason.FAILOVER_REASON_UNKNOWN
    }

/**
 * platformName is matched exactly and case-sensitively, so "firetv" does not match. Any name other
 * than the two TV platforms is treated as an Android mobile device.
 */
@Suppress("MagicNumber")
internal fun OcellusDeviceConfiguration.toOcellusDeviceType(): Device.DeviceType =
    when (this.platformName) {
        "FireTV" -> Device.DeviceType.DEVICE_TYPE_FIRE_TV
        "AndroidTV" -> Device.DeviceType.DEVICE_TYPE_ANDROID_TV
        else -> Device.DeviceType.DEVICE_TYPE_ANDROID_MOBILE
    }

/**
 * Follows the same exact matching as toOcellusDeviceType, so both fields agree for a given
 * platformName. Unknown names map to plain Android.
 */
@Suppress("MagicNumber")
internal fun OcellusDeviceConfiguration.toOcellusPlatform(): Device.Platform =
    when (this.platformName) {
        "FireTV" -> Device.Platform.PLATFORM_FIRE_TV
        "AndroidTV" -> Device.Platform.PLATFORM_ANDROID_TV
        else -> Device.Platform.PLATFORM_ANDROID
    }

/**
 * There is no else branch, so the `when` covers every format explicitly. A new format needs its
 * own branch before this compiles.
 */
@Suppress("MagicNumber")
internal fun CommonTextTrackFormat.toOcellusTextType() =
    when (this) {
        // WebVTT tracks count as subtitles, while CEA-608 and CEA-708 tracks count as captions.
        CommonTextTrackFormat.WEBVTT, CommonTextTrackFormat.TTML -> TextTrackChanged.TextType.TEXT_TYPE_SUBTITLE
        CommonTextTrackFormat.CEA_708, CommonTextTrackFormat.CEA_608 -> TextTrackChanged.TextType.TEXT_TYPE_CAPTIONS
        CommonTextTrackFormat.UNKNOWN -> TextTrackChanged.TextType.TEXT_TYPE_UNSPECIFIED
    }

internal fun OcellusEnvironment.toOcellusEnv(): OcellusEnv =
    when (this) {
        OcellusEnvironment.INT_NTF -> OcellusEnv.IntNtf
        OcellusEnvironment.INT -> OcellusEnv.Int
        OcellusEnvironment.PROD -> OcellusEnv.Prod
        // LOCAL always targets this fixed localhost address and port rather than a configurable
        // one.
        OcellusEnvironment.LOCAL -> OcellusEnv.Local("http://localhost:11111")
    }

@Suppress("MagicNumber")
internal fun OcellusStorageType.toOcellusStorageType(): EventStorageType =
    when (this) {
        OcellusStorageType.DATABASE -> EventStorageType.IN_DATABASE
        OcellusStorageType.MEMORY -> EventStorageType.IN_MEMORY
    }

/**
 * Returns the lower-case app name string. OneApp is sent as "tve" and Nowtv as "now", not their
 * enum names.
 */
@Suppress("MagicNumber")
internal fun AppConfiguration.Proposition.toOcellusAppName(): String =
    when (this) {
        AppConfiguration.Proposition.Peacock -> "peacock"
        AppConfiguration.Proposition.ShowMax -> "showmax"
        AppConfiguration.Proposition.SkyShowtime -> "skyshowtime"
        AppConfiguration.Proposition.OneApp -> "tve"
        AppConfiguration.Proposition.Nowtv -> "now"
    }

/**
 * The else branch returns UNSPECIFIED for any proposition not listed. The suppression silences the
 * redundant-else warning raised while every case is covered.
 */
@Suppress("MagicNumber", "REDUNDANT_ELSE_IN_WHEN")
internal fun AppConfiguration.Proposition.toOcellusProposition(): Header.Proposition =
    when (this) {
        AppConfiguration.Proposition.Peacock -> Header.Proposition.PROPOSITION_PEACOCK
        AppConfiguration.Proposition.ShowMax -> Header.Proposition.PROPOSITION_SHOWMAX
        AppConfiguration.Proposition.SkyShowtime -> Header.Proposition.PROPOSITION_SKY_SHOWTIME
        AppConfiguration.Proposition.OneApp -> Header.Proposition.PROPOSITION_TVE
        AppConfiguration.Proposition.Nowtv -> Header.Proposition.PROPOSITION_NOW
        else -> Header.Proposition.PROPOSITION_UNSPECIFIED
    }

@Suppress("MagicNumber")
internal fun AdPositionType?.toOcellusAdBreakPosition(): AdStarted.Position =
    when (this) {
        // A missing position is reported as UNSPECIFIED rather than dropped.
        null -> AdStarted.Position.POSITION_UNSPECIFIED
        AdPositionType.MidRoll -> AdStarted.Position.POSITION_MIDROLL
        AdPositionType.PreRoll -> AdStarted.Position.POSITION_PREROLL
        AdPositionType.PostRoll -> AdStarted.Position.POSITION_POSTROLL
    }

@Suppress("MagicNumber")
internal fun AdType?.toOcellusAdTechnologyType(): AdStarted.AdTechnologyType? =
    when (this) {
        // Unlike the position mapper, a null ad type stays null instead of becoming an unspecified
        // enum value.
        null -> null
        AdType.CSAI -> AdStarted.AdTechnologyType.AD_TECHNOLOGY_TYPE_CSAI
        AdType.SSAI -> AdStarted.AdTechnologyType.AD_TECHNOLOGY_TYPE_SSAI
    }
