/*
 * Converts the customer's ExternalMetadataObject, the StreamSentryConfiguration and the optional
 * MVPD into the player SDK's metadata types: the AssetMetadata for the asset, a per-addon map of
 * Adobe custom properties, and the UserMetadata used for ads and data protection. The object keeps
 * no state of its own. It reads process-wide values from StreamSentryShared, such as the auth
 * entitlement marker, the video start value, the ad ids, the limited-ads flags and the site
 * section id, so those must be set before the build calls run. Private helpers pick values by
 * playback type or device type.
 */
package com.calrara.streamsentrycore.player

import com.calrara.streamsentrycore.config.AppDataProtection
import com.calrara.streamsentrycore.config.StreamSentryConfiguration
import com.calrara.streamsentrycore.model.ExternalMetadataObject
import com.calrara.streamsentrycore.model.MVPD
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.metadata.EventMetadata
import com.sky.core.player.addon.common.metadata.LiveMetadata
import com.sky.core.player.addon.common.metadata.VodMetadata
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.DataProtectionScope
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.UserMetadata

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Helper functions to build all metadata required by SkyPlayer core SDK
 */
object CoreVideoMetadata {

    /**
     * Build the required assetMetadata from our provided config and incoming metadata
     * @param playbackType the type of playback this is
     * @param metadata the external metadata object passed in from the customer apps
     * @param mvpd The MVPD object from identity if the user is authed, if they aren't then we should pass in null
     * @param config The StreamSentryConfiguration instance that holds our config
     * @param liveId The CV liveId for this piece of content, if it's a live asset (Can be null)
     * @return the constructed AssetMetadata object according to the incoming data
     */
    fun buildAssetMetadata(
        playbackType: PlaybackType,
        metadata: ExternalMetadataObject,
        mvpd: MVPD?,
        config: StreamSentryConfiguration,
        liveId: String?
    ): AssetMetadata {
        // The air date is parsed once and used by every branch, and again in the shared block
        // below, so all of them see the same Date or the same null.
        val airDate = getAirdate(metadata)
        // The playback type picks the concrete class. VOD and Clip give VodMetadata,
        // FullEventReplay and SingleLiveEvent give EventMetadata, and every other type gives
        // LiveMetadata (whose form here has no asset id, so liveId goes unused).
        val assetInfo = when (playbackType) {
            PlaybackType.VOD,
            PlaybackType.Clip -> VodMetadata(
                // This form of VodMetadata takes no programme id, name or air date (set below).
                availableSince = null, providerName = null, providerId = null
            ).apply {
                // programmeName is set after construction, and a missing programTitle becomes an
                // empty string rather than null.
                programmeName = metadata.assetMetadata.programTitle ?: ""
            }
            // airDateEpochSeconds uses Long division of milliseconds by 1000, so 86_400_500 ms
            // gives 86_400 seconds. With no air date the fallback is 1 second.
            PlaybackType.FullEventReplay,
            PlaybackType.SingleLiveEvent -> EventMetadata(
                programmeId = metadata.assetMetadata.videoId,
                programmeStarted = airDate,
                currentContentSegmentEpochStartTimeInSeconds = airDate?.time?.div(1000) ?: 1L, // We pass in 1 as a backup AirDateEpochSeconds when there is no air date
                name = metadata.assetMetadata.programTitle,
            ).apply {
                // name receives the nullable programTitle as is, while the event name gets the
                // same title with null replaced by an empty string.
                setEventName(metadata.assetMetadata.programTitle ?: "")
            }
            // This form of LiveMetadata takes only a name and the programme name.
            else -> LiveMetadata(
                programmeName = metadata.assetMetadata.programTitle
            )
        }

        // If we have more data to append to our assetMetadata request object then add it here
        assetInfo.apply {
            // These assignments run on whichever subclass was built above, so they override
            // anything a constructor set for the same field. tvAirDate is assigned again with the
            // same parsed value.
            channelName = metadata.assetMetadata.channelName
            contentType = metadata.assetMetadata.contentType
            tvAirdate = airDate
            // A null genre is sent as an empty string, not null.
            genre = metadata.assetMetadata.genre ?: ""
            networkName = config.cvsdk.analytics.adobe?.videoNetwork
            entitlement = metadata.assetMetadata.entitlement
            isFullEpisode = metadata.assetMetadata.isFullEpisode
            videoCallSign = metadata.assetMetadata.station
            videoMvpd = mvpd?.name
            // Premium is chosen only when the entitlement string equals StreamSentryShared.auth.
            // Any other value, including null, gives Free.
            setVideoStatus(if (metadata.assetMetadata.entitlement == StreamSentryShared.auth) {
                AssetMetadata.VideoStatus.Premium
            } else {
                AssetMetadata.VideoStatus.Free
            })
            videoClipType = metadata.assetMetadata.clipType
            durationInMilliseconds = metadata.assetMetadata.assetLengthInMs
            // tmsId feeds both graceId and seriesMetadata.episodeId, so a change to it affects
            // both fields.
            graceId = metadata.assetMetadata.tmsId
            // onDomain is always true and does not depend on the metadata.
            onDomain = true
            videoInitiate = metadata.playbackMetadata.videoInitiate ?: ""
            videoInitialized = StreamSentryShared.videoInitStart
            // The subType follows the same playback type that chose the class above, through
            // getSubType.
            subType = getSubType(playbackType)
            subBrandName = config.cvsdk.analytics.nielsen?.subBrandName
            // programTitle fills the series name and videoTitle the episode title of the series
            // metadata.
            seriesMetadata = AssetMetadata.SeriesMetadata(
                seriesName = metadata.assetMetadata.programTitle,
                episodeTitle = metadata.assetMetadata.videoTitle,
                episodeNumber = metadata.assetMetadata.episodeNumber,
                seasonNumber = metadata.assetMetadata.season,
                episodeId = metadata.assetMetadata.tmsId
            )
        }
        return assetInfo
    }
    /**
     * Helper function to build custom properties required by Adobe analytics
     * @param metadata the playback metadata provided by customer at runtime
     * @param config the StreamSentryConfiguration object that holds cdf config file
     * @param mvpd the MVPD object from identity. Null for anonymous tokens
     */
    fun buildCustomAdobeAnalyticsProperties(
        metadata: ExternalMetadataObject,
        config: StreamSentryConfiguration,
        mvpd: MVPD?
    ): Map<AddonName, Map<String, Any?>> {
        // Every key is present even when its value is null, for example when the adobe config or
        // the MVPD is absent.
        val adobeMap = mutableMapOf<String, Any?>(
            "videodaypart" to metadata.assetMetadata.dayPart,
            "videoplayertech" to config.cvsdk.analytics.adobe?.videoPlayerTech,
            "videoprogram" to metadata.assetMetadata.programTitle,
            "videopassguid" to mvpd?.userId,
            "media.playerName" to config.cvsdk.analytics.adobe?.playerName,
        ).apply {
            // Adobe analytics key that could be null
            metadata.assetMetadata.videoPageName?.let {
                // videopagename is added only when it is non-null, so the key is missing
                // altogether when there is no page name.
                put("videopagename", it)
            }
        }

        // The properties are keyed by AddonName.AdobeMedia, so only that addon receives this map.
        return mapOf(
            AddonName.AdobeMedia to adobeMap
        )
    }

    /***
     * Helper function to grab our dates properly
     * @param metadata the metadata json object passed in by client
     * @return the Java Date object of our video airdate, or null
     */
    private fun getAirdate(metadata: ExternalMetadataObject): Date? {
        // Any failure in parsing is caught and turned into null, so callers never see a parse
        // exception.
        return try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // The pattern is year-month-day and the US locale is used. parse reads from the start
            // of the string, so text after a valid date is ignored.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // A null videoairdate becomes an empty string, which fails to parse and so returns
            // null through the catch.
            simpleDateFormat.parse(metadata.assetMetadata.videoairdate ?: "")
        } catch (exception: Exception) {
            null
        }
    }
    /**
     * Build the user metadata, including the Data Protection map
     */
    @Suppress("UNCHECKED_CAST")
    fun buildUserMetadata(
        streamSentryConfiguration: StreamSentryConfiguration,
        deviceType: StreamSentryShared.DeviceType,
        mvpd: MVPD?,
        metadata: ExternalMetadataObject,
        appDataProtection: AppDataProtection?,
        advertisingKeyOverride: String?
    ): UserMetadata {

        // Build up our data protection maps according to the config objects
        val dataProtectionMap = mutableMapOf<DataProtectionScope, MutableMap<Any, Any>>()
        // CUSTOMER Integration -> Update any custom logic here for your data protection customizations
        appDataProtection?.let { dataProtection ->
            dataProtection.privacy?.takeIf { it.isNotEmpty() }?.let { value ->
                val usPrivacy = dataProtectionMap.getOrPut(DataProtectionScope.US_PRIVACY) { mutableMapOf()}
                // Empty strings are skipped, so a scope's map is created only when a non-empty
                // value is present for it.
                usPrivacy[DataProtectionScope.DetailKey.USPrivacyKey] = value
            }
            dataProtection.consent?.takeIf { it.isNotEmpty() }?.let { value ->
                val gdpr = dataProtectionMap.getOrPut(DataProtectionScope.GDPR) { mutableMapOf()}
                // The consent string is the only value stored under the GDPR scope.
                gdpr[DataProtectionScope.DetailKey.GDPRConsentStringKey] = value
            }
            dataProtection.gpp?.takeIf { it.isNotEmpty() }?.let { value ->
                val usPrivacy = dataProtectionMap.getOrPut(DataProtectionScope.US_PRIVACY){ mutableMapOf() }
                // getOrPut returns the same US_PRIVACY map that the privacy value may have
                // created, so privacy, gpp and gpp_sid end up side by side in one inner map.
                usPrivacy[DataProtectionScope.DetailKey.GPP] = value
            }
            dataProtection.gpp_sid?.takeIf { it.isNotEmpty() }?.let { value ->
                val usPrivacy = dataProtectionMap.getOrPut(DataProtectionScope.US_PRIVACY){ mutableMapOf() }
                usPrivacy[DataProtectionScope.DetailKey.GPP_SID] = value
            }
        }

        // CUSTOMER Integration -> Update any custom logic here for customizing the app brand
        val appBrand = streamSentryConfiguration.cvsdk.ads?.appBrand ?: ""

        // Get the advertising ids
        val advertisingId = getDeviceAdvertisingId(deviceType)
        // getDeviceAdvertisingIdType uses the same device split as getDeviceAdvertisingId, so the
        // id and its type label always match.
        val advertisingIdType = getDeviceAdvertisingIdType(deviceType)
        // As computed, restrictAdTracking is true only when neither the Google nor the Amazon
        // limited-ads flag is set.
        val restrictAdTracking = !StreamSentryShared.isGoogleLimitedAds && !StreamSentryShared.isAmazonLimitedAds
        // The list always holds exactly one entry, based on the same auth check as videoStatus.
        val userRestrictions = listOf(if (metadata.assetMetadata.entitlement == StreamSentryShared.auth) "Restricted" else "Unrestricted")
        // Both CID lists are passed empty.
        val hashedCids = mutableListOf<String>()
        val sha256Cids = mutableListOf<String>()
        val siteSectionId = StreamSentryShared.sSSiteSectionID

        // Many fields are fixed constants here. mvpdHash prefers advertisingKeyOverride, then the
        // MVPD's advertisingKey, then an empty string. This form of UserMetadata has no fields for
        // the restrictions, the CID lists, profile/network ids or the NOVI values, and takes the
        // data protection as one flat map of detail key names to values.
        return UserMetadata(
            brand = appBrand,
            deviceAdvertisingId = advertisingId,
            deviceAdvertisingIdType = advertisingIdType,
            deviceAdvertisingTrackingConsent = restrictAdTracking,
            coppaApplies = false,
            bingeCount = null, isMiniPlayer = false, playlist = null, location = null,
            contentSegment = emptyList(),
            accountSegment = emptyList(), personaSegment = emptyList(),
            siteSection = siteSectionId,
            caid = null, fwVcid2 = null, fwCuratorId = null,
            mvpdHash = advertisingKeyOverride ?: mvpd?.advertisingKey ?: "",
            appBrand = streamSentryConfiguration.cvsdk.ads?.appBrand,
            dataProtection = dataProtectionMap.values.flatMap { it.entries }.associate { it.key.toString() to it.value.toString() },
            gpp = appDataProtection?.gpp, gppSid = appDataProtection?.gpp_sid,
            callSign = metadata.assetMetadata.station
        )
    }

    /**
     * Helper function to grab the advertisingId according to the device type
     * @param type the deviceType that the current integration holds
     */
    private fun getDeviceAdvertisingId(type: StreamSentryShared.DeviceType): String {
        // FIRE_TABLET and FTV read the Amazon id. Every other device type reads the Google id.
        return when(type) {
            StreamSentryShared.DeviceType.FIRE_TABLET,
            StreamSentryShared.DeviceType.FTV -> StreamSentryShared.amazonAdId
            else -> StreamSentryShared.googleAdId
        }
    }
    /**
     * Helper function to grab the advertisingIdType according to the device type
     * @param type the deviceType that the current integration holds
     */
    private fun getDeviceAdvertisingIdType(type: StreamSentryShared.DeviceType): String {
        // These labels must follow the same device split as getDeviceAdvertisingId, or the id and
        // its declared type would disagree.
        return when(type) {
            StreamSentryShared.DeviceType.FIRE_TABLET,
            StreamSentryShared.DeviceType.FTV -> "amazon_advertising_id"
            else -> "google_advertising_id"
        }
    }

    /**
     * Helper function to grab the subType according to the playbackType we just passed in
     * @param type the Playback type for this variant of the app
     */
    private fun getSubType(type: PlaybackType): AssetMetadata.SubType {
        // Only VOD and Clip get their own sub types. The event and live types all map to
        // ExclusiveChannel.
        return when(type) {
            PlaybackType.VOD -> AssetMetadata.SubType.FullEpisodePlayer
            PlaybackType.Clip -> AssetMetadata.SubType.ShortForm
            // CUSTOMER Integration -> All other playback types fall back to ExclusiveChannel
            else -> AssetMetadata.SubType.ExclusiveChannel
        }
    }
}
