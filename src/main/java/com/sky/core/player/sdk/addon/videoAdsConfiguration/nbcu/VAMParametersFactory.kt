/*
 * Builds the VAMParameters request for video ad configuration from user metadata, session data,
 * optional asset metadata and the device context and ids held by the factory. createFrom is the
 * single entry point: it copies most fields directly and passes the derived ones to private
 * helpers. Those helpers switch on the session's playback type and the asset subtype. The privacy
 * helpers all read the same dataProtection map, and a GDPR entry there suppresses the US privacy
 * string. The factory holds no mutable state, so repeated createFrom calls are independent.
 */
package com.sky.core.player.sdk.addon.videoAdsConfiguration.nbcu

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.data.VACVariant
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.session.DataProtectionScope
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData
import java.util.Locale
import kotlin.collections.joinToString
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Constructor values stay fixed for the factory's life; the persona and mParticle profile ids
 * become null in the output when empty, while the Freewheel profile id is passed through even when
 * empty.
 */
internal class VAMParametersFactory(
    private val deviceContext: DeviceContext,
    private val playerName: String,
    private val obfuscatedFreewheelProfileId: String,
    private val obfuscatedFreewheelPersonaId: String,
    private val obfuscatedmParticleProfileId: String,
) {
    /**
     * Assembles a new VAMParameters on each call. It throws IllegalArgumentException via
     * derivePlatformName when the device platform is not one of the five recognised names. Player
     * dimensions are read as a pair whose first value is the width and second the height. Segment
     * lists are joined with a pipe, so an empty list gives an empty string rather than null.
     */
    @Suppress("CyclomaticComplexMethod")
    fun createFrom(
        userMetadata: UserMetadata,
        sessionData: SessionData,
        assetMetadata: AssetMetadata?,
        trackingConsent: Boolean,
        isFreeevee: Boolean,
        isDVR: Boolean,
        variant: VACVariant?,
        sessionUuid: String?,
        fwCategoryId: String?,
        premiumTierId: String?,
        hasPurchaseInformation: Boolean,
    ): VAMParameters {
        // mvpdHash falls back to the literal "D2C" when mvpdHash is null; bingeCount and the
        // Apple tracking status are turned into strings only when present and stay null otherwise.
        return VAMParameters(
            brand = userMetadata.brand,
            platform = derivePlatformName(deviceContext),
            streamType = sessionData.playbackType.name,
            streamSubType = deriveStreamSubType(sessionData, assetMetadata),
            adCompatibilityEncodingProfile = sessionData.adCompatibilityEncodingProfile,
            adServerContentId = sessionData.adServerContentId,
            videoDurationInSeconds = deriveVideoDuration(userMetadata, sessionData),
            playerHeightPixels = sessionData.playerDimensions.second,
            playerWidthPixels = sessionData.playerDimensions.first,
            mvpdHash = userMetadata.mvpdHash ?: "D2C",
            mParticleId = obfuscatedmParticleProfileId.ifEmpty { null },
            appBrand = userMetadata.appBrand,
            obfuscatedFreewheelProfileId = obfuscatedFreewheelProfileId,
            obfuscatedFreewheelPersonaId = obfuscatedFreewheelPersonaId.ifEmpty { null },
            coppaApplies = userMetadata.coppaApplies,
            deviceAdvertisingId = userMetadata.deviceAdvertisingId,
            deviceAdvertisingIdType = userMetadata.deviceAdvertisingIdType,
            deviceAdvertisingTrackingConsent = userMetadata.deviceAdvertisingTrackingConsent,
            httpUserAgent = deviceContext.userAgent,
            appBundleId = deviceContext.applicationBundleId,
            appName = deviceContext.applicationName,
            appVersion = deviceContext.applicationVersion,
            appBuild = deviceContext.applicationBuildId,
            sdkName = deviceContext.sdkName,
            sdkVersion = deviceContext.sdkVersion,
            playerName = playerName,
            playerVersion = deviceContext.playerVersion,
            cdnName = sessionData.cdnName,
            bingeCount = userMetadata.bingeCount?.toString(),
            isMiniPlayer = userMetadata.isMiniPlayer,
            accountSegment = userMetadata.accountSegment.joinToString(separator = "|"),
            contentSegment = userMetadata.contentSegment.joinToString(separator = "|"),
            personaSegment = userMetadata.personaSegment.joinToString(separator = "|"),
            channelName = deriveChannelName(sessionData, assetMetadata),
            playlistName = getPlaylistName(userMetadata, sessionData, assetMetadata),
            playlistClipPosition = getPlaylistClipPosition(userMetadata, sessionData, assetMetadata),
            locationLatitude = userMetadata.location?.latitude,
            locationLongitude = userMetadata.location?.longitude,
            locationPostalCode = userMetadata.location?.postalCode,
            variantId = variant?.identifier,
            curator = userMetadata.fwCuratorId,
            brightlineEnabled = userMetadata.brightlineEnabled,
            appleAppTrackingTransparencyStatus = userMetadata.appleAppTrackingTransparencyStatus?.toString(),
            usPrivacy = usPrivacyDataProtection(userMetadata),
            gdprApplies = gdprApplies(userMetadata),
            gdprConsentString = gdprConsentString(userMetadata),
            gpp = usPrivacyGpp(userMetadata),
            gppSid = usPrivacyGppSid(userMetadata),
            // This version of VAMParameters has no fields for trackingConsent, isFreeevee, isDVR,
            // sessionUuid, fwCategoryId, premiumTierId or hasPurchaseInformation; its prefetch,
            // live-preroll and frame-ads flags are not known to createFrom's callers.
            isPrefetch = false,
            livePrerollEnabled = false,
            isFrameAdsEnabled = false,
        )
    }

    private fun getPlaylistClipPosition(
        userMetadata: UserMetadata,
        sessionData: SessionData,
        assetMetadata: AssetMetadata?,
    ): String? {
        return if (sessionData.playbackType != CommonPlaybackType.Vod ||
            assetMetadata?.subType != AssetMetadata.SubType.VodChannel
        ) {
            // The playlist is read but no clip position is reported.
            userMetadata.playlist
            null
        } else {
            null
        }
    }

    private fun getPlaylistName(
        userMetadata: UserMetadata,
        sessionData: SessionData,
        assetMetadata: AssetMetadata?,
    ): String? {
        return if (sessionData.playbackType != CommonPlaybackType.Vod ||
            assetMetadata?.subType != AssetMetadata.SubType.VodChannel
        ) {
            // The playlist is read but no playlist name is reported.
            userMetadata.playlist
            null
        } else {
            null
        }
    }

    /**
     * Matching ignores case because both the device value and each literal are lowercased with
     * Locale.ROOT, avoiding locale-specific case rules; for example "AndroidTV" and "androidtv"
     * both give ANDROIDTV. Any other name throws instead of falling back to a default.
     */
    private fun derivePlatformName(deviceContext: DeviceContext): String {
        return when (deviceContext.platformName.lowercase(Locale.ROOT)) {
            "firetv".lowercase(Locale.ROOT) -> "FIRETV"
            "androidTV".lowercase(Locale.ROOT) -> "ANDROIDTV"
            "android".lowercase(Locale.ROOT) -> "ANDROID"
            "ios".lowercase(Locale.ROOT) -> "IOS"
            "tvos".lowercase(Locale.ROOT) -> "TVOS"
            else -> throw IllegalArgumentException("${deviceContext.platformName} is not a valid platform")
        }
    }

    /**
     * Returns whole seconds. Live types use a fixed 10 minutes (600 seconds) whatever the content;
     * on-demand types convert videoDurationInMillis and truncate, so 90500 ms gives 90. The when
     * has no else branch, so every CommonPlaybackType must be listed here.
     */
    private fun deriveVideoDuration(
        userMetadata: UserMetadata,
        sessionData: SessionData,
    ): Long {
        return when (sessionData.playbackType) {
            CommonPlaybackType.Linear,
            CommonPlaybackType.LiveStb,
            CommonPlaybackType.SingleLiveEvent,
            -> {
                10.toDuration(DurationUnit.MINUTES).inWholeSeconds
            }
            CommonPlaybackType.Vod,
            CommonPlaybackType.VodStb,
            CommonPlaybackType.Preview,
            CommonPlaybackType.FullEventReplay,
            CommonPlaybackType.Clip,
            CommonPlaybackType.Download,
            -> {
                userMetadata.videoDurationInMillis.toDuration(DurationUnit.MILLISECONDS).inWholeSeconds
            }
        }
    }

    /**
     * Only Linear and LiveStb report the asset's channel name unconditionally, Vod reports it only
     * for the VodChannel subtype, and all other types give null; a null assetMetadata gives null
     * in every case.
     */
    private fun deriveChannelName(
        sessionData: SessionData,
        assetMetadata: AssetMetadata?,
    ): String? {
        return when (sessionData.playbackType) {
            CommonPlaybackType.Linear,
            CommonPlaybackType.LiveStb,
            -> assetMetadata?.channelName
            CommonPlaybackType.Vod -> {
                if (assetMetadata?.subType == AssetMetadata.SubType.VodChannel) {
                    // assetMetadata is smart-cast to non-null here, because a null value cannot
                    // equal VodChannel.
                    assetMetadata.channelName
                } else {
                    null
                }
            }
            CommonPlaybackType.VodStb,
            CommonPlaybackType.FullEventReplay,
            CommonPlaybackType.SingleLiveEvent,
            CommonPlaybackType.Clip,
            CommonPlaybackType.Preview,
            CommonPlaybackType.Download,
            -> {
                null
            }
        }
    }

    /**
     * SingleLiveEvent never reports a subtype. FullEventReplay reports the fixed value
     * "fullEventReplay" whenever asset metadata exists, ignoring its subtype. Other types pass
     * through the asset's subType string, or null when the asset or its subtype is missing.
     */
    private fun deriveStreamSubType(
        sessionData: SessionData,
        assetMetadata: AssetMetadata?,
    ): String? {
        return when (sessionData.playbackType) {
            CommonPlaybackType.SingleLiveEvent -> null
            CommonPlaybackType.Linear,
            CommonPlaybackType.LiveStb,
            CommonPlaybackType.Vod,
            CommonPlaybackType.VodStb,
            CommonPlaybackType.Clip,
            CommonPlaybackType.Preview,
            CommonPlaybackType.Download,
            -> assetMetadata?.subType?.subType
            CommonPlaybackType.FullEventReplay -> {
                if (assetMetadata != null) {
                    "fullEventReplay"
                } else {
                    null
                }
            }
        }
    }

    /**
     * GDPR counts as applying when the dataProtection map has any value under the GDPR scope, even
     * an empty map; a null map or a missing key means it does not.
     */
    private fun isGDPR(userMetadata: UserMetadata): Boolean {
        return userMetadata.dataProtection?.get(DataProtectionScope.GDPR.name) != null
    }

    /**
     * Returns null when GDPR applies or there is no US_PRIVACY entry. Otherwise it uses the
     * USPrivacyKey value if that is a String, else the default "1YYN", so an empty US_PRIVACY map
     * still produces a value.
     */
    private fun usPrivacyDataProtection(userMetadata: UserMetadata): String? {
        if (isGDPR(userMetadata)) return null

        val usPrivacySettings =
            userMetadata.dataProtection?.get(DataProtectionScope.US_PRIVACY.name) ?: return null

        return ((usPrivacySettings as? Map<*, *>)?.get(DataProtectionScope.DetailKey.USPrivacyKey) as? String) ?: "1YYN"
    }

    /**
     * Yields true or null and never false, so the field is left unset rather than false when GDPR
     * does not apply.
     */
    private fun gdprApplies(userMetadata: UserMetadata) = if (isGDPR(userMetadata)) true else null

    private fun gdprConsentString(userMetadata: UserMetadata): String? {
        return if (isGDPR(userMetadata)) {
            val gdprSettings =
                userMetadata.dataProtection?.get(DataProtectionScope.GDPR.name) as? Map<*, *>
            // A missing or non-String consent value gives null even though gdprApplies is true.
            gdprSettings?.get(DataProtectionScope.DetailKey.GDPRConsentStringKey) as? String
        } else {
            null
        }
    }

    /**
     * A String GPP value in the US_PRIVACY map takes precedence, otherwise the top-level gpp is
     * used; unlike the US privacy string, this value is not suppressed when GDPR applies.
     */
    private fun usPrivacyGpp(userMetadata: UserMetadata): String? {
        return (
            (userMetadata.dataProtection?.get(DataProtectionScope.US_PRIVACY.name) as? Map<*, *>)
                ?.get(DataProtectionScope.DetailKey.GPP) as? String
            ) ?: userMetadata.gpp
    }

    /**
     * Uses the same precedence as usPrivacyGpp, applied to the GPP section id.
     */
    private fun usPrivacyGppSid(userMetadata: UserMetadata): String? {
        return (
            (userMetadata.dataProtection?.get(DataProtectionScope.US_PRIVACY.name) as? Map<*, *>)
                ?.get(DataProtectionScope.DetailKey.GPP_SID) as? String
            ) ?: userMetadata.gppSid
    }

    companion object
}
