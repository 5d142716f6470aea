/*
 * Builds an OcellusMetadata snapshot at session start and returns an updated copy of it on each
 * later playback event. initialiseAddon creates the first snapshot from the injected
 * configurations and the session inputs. Every other callback takes the current snapshot and
 * returns a modified copy without changing the input, so the caller must keep the returned value
 * and pass it to the next call. Playout responses fill in stream, CDN and format details, CDN
 * switches record failed CDNs, and addon errors and CDN switches set the ads failover reason.
 */
package com.sky.core.player.sdk.addon.ocellus.metadata.adapters

import android.util.Log
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.DAISessionError
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.error.AddonError
import com.sky.core.player.addon.common.error.AddonLoadingError
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.internal.exception.AddonException
import com.sky.core.player.addon.common.internal.util.isValidUrl
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.ocellus.config.OcellusAddonConfiguration
import com.sky.core.player.sdk.addon.ocellus.config.OcellusAppConfiguration
import com.sky.core.player.sdk.addon.ocellus.config.OcellusDeviceConfiguration
import com.sky.core.player.sdk.addon.ocellus.config.OcellusUserConfiguration
import com.sky.core.player.sdk.addon.ocellus.data.OcellusMetadata
import com.sky.core.player.sdk.addon.ocellus.toDeliveryMethod
import com.sky.core.player.sdk.addon.ocellus.toOcellus
import com.sky.core.player.sdk.addon.ocellus.toOcellusAdsFailoverReason
import com.sky.core.player.sdk.addon.ocellus.toOcellusAppName
import com.sky.core.player.sdk.addon.ocellus.toOcellusContentType
import com.sky.core.player.sdk.addon.ocellus.toOcellusProposition

/**
 * The configuration objects and proposition are fixed for the adapter's lifetime and are only read
 * when the first snapshot is built.
 */
internal class CommonOcellusMetadataAdapter(
    private val ocellusAddonConfiguration: OcellusAddonConfiguration,
    private val ocellusAppConfiguration: OcellusAppConfiguration,
    private val ocellusDeviceConfiguration: OcellusDeviceConfiguration,
    private val ocellusUserConfiguration: OcellusUserConfiguration,
    private val proposition: AppConfiguration.Proposition,
) : AddonMetadataAdapter<OcellusMetadata> {

    companion object {
        private val TAG = CommonOcellusMetadataAdapter::class.java.simpleName
    }

    /**
     * Account segments are joined with a pipe, so ["a","b"] becomes "a|b". A null user metadata or
     * null segment list gives an empty string, and a null tracking id also becomes "". The app
     * name is derived from the proposition only when the addon configuration has none.
     */
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        options: CommonSessionOptions?,
        metadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    ): OcellusMetadata {
        return OcellusMetadata(
            profileId = ocellusUserConfiguration.profileId,
            personaId = ocellusUserConfiguration.personaId,
            appName = ocellusAddonConfiguration.appName ?: proposition.toOcellusAppName(), // TODO: Or pass through as null ?
            sessionIdentifier = sessionItem.identifier,
            playbackType = sessionItem.assetType,
            prefetchStage = sessionMetadata.prefetchStage,
            accountSegments = metadata?.accountSegment?.joinToString("|") ?: "",
            ocellusDeviceConfiguration = ocellusDeviceConfiguration,
            ocellusAppConfiguration = ocellusAppConfiguration,
            proposition = proposition.toOcellusProposition(),
            startPosition = options?.startPositionInMilliseconds,
            csid = metadata?.siteSection,
            coppaApplies = metadata?.coppaApplies,
            trackingId = sessionMetadata.trackingId ?: "",
            optedOutSdks = options?.optedOutSdks,
            initialisingSdks = options?.initialisingSdks
        )
    }
    /**
     * No playout response exists yet, so only the asset-derived fields are refreshed. The content
     * type is computed from the playback type already held in the snapshot.
     */
    override fun sessionWillStart(
        metadata: OcellusMetadata,
        assetMetadata: AssetMetadata?
    ): OcellusMetadata {
        return metadata.updateMetadata(assetMetadata)
    }

    /**
     * A retry goes through the same update as a start, so both leave the snapshot in the same
     * state for the same response.
     */
    override fun sessionDidStart(
        metadata: OcellusMetadata,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?
    ): OcellusMetadata {
        return metadata.updateMetadata(playoutResponseData, assetMetadata)
    }

    override fun playbackCurrentTimeChanged(
        metadata: OcellusMetadata,
        currentTime: Long
    ): OcellusMetadata {
        return metadata.copy(currentPositionMs = currentTime)
    }

    /**
     * Only assetMetadata is replaced here. Content type, grace id and video experience keep their
     * earlier values, unlike in sessionWillStart.
     */
    override fun updateAssetMetadata(
        metadata: OcellusMetadata,
        assetMetadata: AssetMetadata?
    ): OcellusMetadata {
        return metadata.copy(assetMetadata = assetMetadata)
    }

    override fun onCdnSwitched(
        metadata: OcellusMetadata,
        failoverUrl: String,
        failoverCdn: String,
        error: CommonPlayerError
    ) : OcellusMetadata {
        // Get the current CDN - this is the one that has been swapped out and marked failed
        val currentCdn = metadata.availableCdns.firstOrNull { metadata.contentStreamUrl == it.url }

        // The failover check reads the snapshot from before this copy. Example: reason
        // UNSPECIFIED, SSAI session, failedCdns empty, so the reason becomes UNKNOWN. Once the
        // reason is UNKNOWN it is no longer UNSPECIFIED, so later switches keep it unchanged.
        return metadata.copy(
            contentStreamUrl = failoverUrl,
            failedCdns = currentCdn?.let { metadata.failedCdns.plus(it) } ?: metadata.failedCdns, // add to the list of failed CDNs if the current CDN is available in the available CDNs list
            cdnName = failoverCdn,
            addonErrorAdsFailoverReason = if (shouldCdnSwitchReportAdsFailoverGenericFailure(metadata)) DAISessionError.FailoverReason.FAILOVER_REASON_UNKNOWN else metadata.addonErrorAdsFailoverReason
        )
    }

    override fun onAddonError(
        metadata: OcellusMetadata,
        error: AddonError
    ) : OcellusMetadata {

        // A message is found only for an AddonLoadingError that wraps an AddonException whose code
        // is exactly "ADS_FAILOVER". The message is lowercased before it is mapped.
        val message = (error as? AddonLoadingError)
            ?.exception
            ?.let { it as? AddonException }
            ?.takeIf { it.code == "ADS_FAILOVER" }
            ?.message?.lowercase()

        Log.e(TAG, "onAddonError $error")

        // Any other error, or a message that maps to null, keeps the previous failover reason.
        return metadata.copy(
            addonErrorAdsFailoverReason = message?.toOcellusAdsFailoverReason() ?: metadata.addonErrorAdsFailoverReason
        )
    }

    override fun updatePrefetchStage(
        metadata: OcellusMetadata,
        prefetchStage: PrefetchStage
    ): OcellusMetadata {
        return metadata.copy(prefetchStage = prefetchStage)
    }

    /**
     * The retry mode is not used, and the result is built exactly as in sessionDidStart.
     */
    override fun sessionDidRetry(
        metadata: OcellusMetadata,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: RetryMode
    ): OcellusMetadata {
        return metadata.updateMetadata(playoutResponseData, assetMetadata)
    }

    /**
     * The ad and its break are always replaced together, so they describe the same ad.
     */
    override fun onReportAdStarted(
        metadata: OcellusMetadata,
        adData: AdData,
        adBreak: AdBreakData,
    ): OcellusMetadata = metadata.copy(adData = adData, adBreakData = adBreak)

    private fun OcellusMetadata.updateMetadata(
        assetMetadata: AssetMetadata?,
    ): OcellusMetadata {
        // When assetMetadata is null, grace id and video experience become null and overwrite any
        // earlier values.
        val graceId = assetMetadata?.graceId
        val videoExperience = assetMetadata?.videoExperience
        return this.copy(
            assetMetadata = assetMetadata,
            contentType = playbackType.toOcellusContentType(assetMetadata),
            tmsId = graceId,
            videoExperience = videoExperience,
        )
    }

    private fun OcellusMetadata.updateMetadata(
        data: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ): OcellusMetadata {
        // A start position already set, for example from the session options at initialisation,
        // wins over the bookmark. The bookmark's position is used only when none was set.
        return copy(
            assetMetadata = assetMetadata,
            contentId = data.contentId,
            contentStreamUrl = data.session.streamUrl(),
            availableCdns = data.asset?.endpoints ?: emptyList(),
            cdnName = data.asset?.endpoints?.firstOrNull()?.name ?: "",
            playoutResponseData = data,
            colorSpace = data.asset?.format?.colorSpace.toOcellus(),
            contentType = data.playbackType.toOcellusContentType(assetMetadata),
            deliveryMethod = data.asset?.format.toDeliveryMethod(),
            startPosition = startPosition ?: data.bookmark?.positionMS,
            adsUrl = data.session.adsUrl,
        )
    }

    /**
     * The `when` needs no else branch because it covers every Session subtype.
     */
    private fun CommonPlayoutResponseData.Session.streamUrl(): String = when (this) {
        is CommonPlayoutResponseData.Session.Original -> streamUrl
        is CommonPlayoutResponseData.Session.SSAIModified -> ssaiContentStringUrl()
    }

    private fun CommonPlayoutResponseData.Session.SSAIModified.ssaiContentStringUrl(): String {
        // URLs are chosen in order: the SSAI stream URL if it is valid, then the ads URL if it is
        // valid, and otherwise the unmodified session's stream URL.
        return when {
            streamUrl.isValidUrl() -> streamUrl
            adsUrl?.isValidUrl() == true -> adsUrl!!
            else -> originalSession.streamUrl
        }
    }

    /**
     * All three conditions must hold: no reason recorded yet, an SSAI-modified session, and at
     * most one CDN already failed before this switch.
     */
    private fun shouldCdnSwitchReportAdsFailoverGenericFailure(it: OcellusMetadata): Boolean =
        it.addonErrorAdsFailoverReason == DAISessionError.FailoverReason.FAILOVER_REASON_UNSPECIFIED &&
                it.playoutResponseData?.session is CommonPlayoutResponseData.Session.SSAIModified &&
                it.failedCdns.size <= 1
}
