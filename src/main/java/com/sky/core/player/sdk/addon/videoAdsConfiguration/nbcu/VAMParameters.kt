/*
 * Gathers playback, device, app, consent and ad settings into one immutable value that
 * kotlinx.serialization can encode and decode. Each property name becomes its serialized key
 * unless an annotation sets a different one. Being a data class, it compares by value and can be
 * varied with copy.
 */
package com.sky.core.player.sdk.addon.videoAdsConfiguration.nbcu

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs every property that has no default. With the library's usual JSON settings, a
 * nullable property such as streamSubType must still be present, though it may be null. A missing
 * key that has a default decodes to that default, so an absent doubleBoxEnabled reads as true.
 * Unless the format encodes defaults, values equal to their defaults are left out when encoding.
 * Renamed keys: bingeCount is written as "bc", livePrerollEnabled as "slePreRoll", and
 * appleAppTrackingTransparencyStatus as "fwAtts".
 */
@Serializable
public data class VAMParameters(
    public val brand: String,
    public val platform: String,
    public val streamType: String,
    public val streamSubType: String?,
    public val adCompatibilityEncodingProfile: String?,
    public val adServerContentId: String?,
    public val videoDurationInSeconds: Long,
    public val playerWidthPixels: Int,
    public val playerHeightPixels: Int,
    public val mvpdHash: String,
    public val mParticleId: String?,
    public val appBrand: String?,
    public val obfuscatedFreewheelProfileId: String,
    public val obfuscatedFreewheelPersonaId: String?,
    public val coppaApplies: Boolean,
    public val deviceAdvertisingId: String,
    public val deviceAdvertisingIdType: String,
    public val deviceAdvertisingTrackingConsent: Boolean,
    public val httpUserAgent: String,
    public val appBundleId: String,
    public val appName: String,
    public val appVersion: String,
    public val appBuild: String,
    public val sdkName: String,
    public val sdkVersion: String,
    public val playerName: String,
    public val playerVersion: String,
    public val cdnName: String,
    @SerialName("bc")
    public val bingeCount: String? = null,
    public val isMiniPlayer: Boolean,
    public val accountSegment: String,
    public val contentSegment: String,
    public val personaSegment: String,
    public val channelName: String?,
    public val playlistName: String?,
    public val playlistClipPosition: String?,
    public val locationLatitude: Double? = null,
    public val locationLongitude: Double? = null,
    public val locationPostalCode: String? = null,
    public val variantId: String? = null,
    public val curator: String? = null,
    public val isPrefetch: Boolean,
    @SerialName("slePreRoll")
    public val livePrerollEnabled: Boolean,
    @SerialName("frameAdsEnabled")
    public val isFrameAdsEnabled: Boolean,
    public val brightlineEnabled: Boolean,
    @SerialName("fwAtts")
    public val appleAppTrackingTransparencyStatus: String? = null,
    public val usPrivacy: String? = null,
    public val gdprApplies: Boolean? = null,
    public val gdprConsentString: String? = null,
    public val territory: String? = null,
    public val audioLanguage: String? = null,
    public val subtitleLanguage: String? = null,
    public val gpp: String? = null,
    public val gppSid: String? = null,
    public val doubleBoxEnabled: Boolean = true,
)
