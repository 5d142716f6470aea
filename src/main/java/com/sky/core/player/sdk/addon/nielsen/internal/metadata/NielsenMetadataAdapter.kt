/*
 * Builds and updates the per-session state that the Nielsen addon reports: app configuration,
 * content info, ad info and a playhead in seconds. Each callback takes the current Data and
 * returns a changed copy, so the caller must pass each returned value into the next call or the
 * change is lost. Session start builds content info from the playout response and asset metadata,
 * then appends tracking-type keys; later asset updates and retries rebuild it. Playback,
 * seekable-range and ad callbacks maintain the playing flag, ad-break flag, current ad id and two
 * playhead fields. Linear streams get an approximate unix-time playhead, while VOD content and ads
 * get elapsed seconds.
 */
package com.sky.core.player.sdk.addon.nielsen.internal.metadata

import com.sky.core.player.addon.common.DateProvider
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.internal.util.formatDate
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.metadata.LiveMetadata
import com.sky.core.player.addon.common.metadata.VodMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.nielsen.NielsenConfiguration
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenConstants
import com.sky.core.player.sdk.addon.nielsen.internal.NielsenKeys

import java.util.Date

import kotlin.math.absoluteValue
import kotlin.time.Duration.Companion.milliseconds

/**
 * The adapter keeps no mutable state of its own; everything that changes lives in the Data it
 * returns, and the constructor dependencies are only read.
 */
internal class NielsenMetadataAdapter(
    private val appConfiguration: AppConfiguration,
    private val deviceContext: DeviceContext,
    private val nielsenConfiguration: NielsenConfiguration,
    private val dateProvider: DateProvider,
) : AddonMetadataAdapter<NielsenMetadataAdapter.Data> {
    /**
     * Read on every access; it picks the units of the reported length and whether SegC is added.
     */
    private val proposition: AppConfiguration.Proposition
        get() = appConfiguration.proposition

    /**
     * Starts with empty maps, no playhead and DCR as the default tracking type. checkNotNull
     * throws IllegalStateException when options is null, so a session cannot start without
     * options.
     */
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        options: CommonSessionOptions?,
        metadata: UserMetadata?,
        sessionMetadata: SessionMetadata,
    ): Data = Data(
        playbackType = sessionItem.assetType,
        appConfigDictionary = buildAppConfigDictionary(metadata),
        contentInfo = emptyMap(),
        adInfo = emptyMap(),
        streamInfoForPlay = emptyMap(),
        nielsenPlayheadPosition = null,
        playoutResponseData = null,
        nielsenTrackingType = CommonPlayoutResponseData.NielsenTrackingType.DCR,
        isInsideAdBreak = false,
        isPlaying = false,
        currentAdId = null,
        nielsenRawPlayheadPosition = null,
        approxStreamStartUnixTimeMs = null,
        isAdvertisingEnabled = checkNotNull(options) {
            "session options can not be null"
        }.advertisingEnabled
    )

    override fun sessionDidStart(
        metadata: Data,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ): Data {
        // Content info is built first and the tracking keys are appended to it, so the order keeps
        // both. The tracking type falls back to the stored one (DCR after initialiseAddon) when
        // the response has none. The response is stored because updateAssetMetadata needs it
        // later.
        return updateContentMetadata(
            metadata = metadata,
            assetMetadata = assetMetadata,
            playoutResponseData = playoutResponseData,
        )
            .applyNielsenTrackingType(
                playoutResponseData.nielsenTrackingType ?: metadata.nielsenTrackingType,
            )
            .copy(playoutResponseData = playoutResponseData)
    }

    override fun updateAssetMetadata(
        metadata: Data,
        assetMetadata: AssetMetadata?,
    ): Data {
        // Before sessionDidStart has stored a playout response, asset updates are ignored.
        val playoutResponseData = metadata.playoutResponseData ?: return metadata
        // Only DTVR and DCR responses rebuild content; None or a missing type leaves the metadata
        // unchanged.
        return if (
            playoutResponseData.nielsenTrackingType != CommonPlayoutResponseData.NielsenTrackingType.DTVR &&
            playoutResponseData.nielsenTrackingType != CommonPlayoutResponseData.NielsenTrackingType.DCR
        ) {
            metadata
        } else {
            updateContentMetadata(
                metadata = metadata,
                assetMetadata = assetMetadata,
                playoutResponseData = playoutResponseData,
            )
        }
    }

    private fun updateContentMetadata(
        metadata: Data,
        assetMetadata: AssetMetadata?,
        playoutResponseData: CommonPlayoutResponseData,
    ): Data {
        // contentInfo and streamInfoForPlay are both replaced with newly built maps.
        return metadata.copy(
            contentInfo = buildContentInfo(playoutResponseData, assetMetadata),
            streamInfoForPlay = assetMetadata?.let {
                // Without asset metadata the stream info is an empty map.
                mapOf(NielsenKeys.ContentName.value to it.name)
            } ?: emptyMap(),
        )
    }

    override fun seekableRangeChanged(
        metadata: Data,
        rangeInMilliseconds: ClosedRange<Long>,
    ): Data {
        // Captured once per session, for linear playback outside an ad break. For example, a
        // current time of 1_700_000_000_000 ms and a range end of 3_600_000 give a start of
        // 1_699_996_400_000.
        return if (metadata.playbackType.isLinear && !metadata.isInsideAdBreak && metadata.approxStreamStartUnixTimeMs == null) {
            metadata.copy(
                approxStreamStartUnixTimeMs = dateProvider.currentDate.time - rangeInMilliseconds.endInclusive,
            )
        } else {
            metadata
        }
    }

    override fun playbackCurrentTimeChanged(
        metadata: Data,
        position: Long,
    ): Data {
        // This path serves linear playback only; positions reported during an ad break are
        // ignored.
        return if (metadata.isInsideAdBreak || !metadata.playbackType.isLinear) {
            metadata
        } else {
            metadata.updateNielsenPlayheadForLinearAsset(position)
        }
    }

    override fun playbackCurrentTimeChangedWithoutSSAI(
        metadata: Data,
        position: Long,
    ): Data {
        // This path serves non-linear playback only, so exactly one of the two position callbacks
        // moves the playhead for a given asset.
        return if (metadata.isInsideAdBreak || metadata.playbackType.isLinear) {
            metadata
        } else {
            metadata.updateNielsenPlayheadForAdOrNonLinearAsset(position)
        }
    }

    /**
     * isPlaying gates the linear playhead update in updateNielsenPlayheadForLinearAsset.
     */
    override fun nativePlayerWillPlay(metadata: Data): Data {
        return metadata.copy(isPlaying = true)
    }

    override fun nativePlayerWillPause(metadata: Data): Data {
        return metadata.copy(isPlaying = false)
    }

    /**
     * Buffering counts as not playing.
     */
    override fun nativePlayerIsBuffering(metadata: Data): Data {
        return metadata.copy(isPlaying = false)
    }

    override fun onAdBreakStarted(
        metadata: Data,
        adBreak: AdBreakData,
    ): Data {
        // On entering a break, the content playhead is rounded to the nearest second boundary
        // using the raw milliseconds.
        return metadata.copy(isInsideAdBreak = true).roundUpPlayheadIfNeeded()
    }

    override fun onAdStarted(
        metadata: Data,
        adData: AdData,
        adBreak: AdBreakData,
    ): Data {
        // adInfo is replaced, not merged, and the playhead is cleared so the ad's own position
        // starts fresh from onAdPositionUpdate.
        return metadata
            .copy(
                adInfo = mapOf(
                    NielsenKeys.Type.value to adType(adData),
                    NielsenKeys.AssetId.value to adData.identifier
                ),
                currentAdId = adData.identifier
            )
            .clearNielsenPlayhead()
    }

    override fun onAdPositionUpdate(
        metadata: Data,
        position: Long,
        duration: Long,
        adData: AdData,
        adBreak: AdBreakData,
    ): Data {
        // Updates are ignored until an ad has started and for any ad whose identifier differs from
        // the current one.
        return if (metadata.currentAdId == null || metadata.currentAdId != adData.identifier) {
            metadata // position updates should only apply to ad that started
        } else {
            metadata.updateNielsenPlayheadForAdOrNonLinearAsset(position)
        }
    }

    /**
     * Uses the sub-second part of the raw milliseconds: raw 12_800 gives playhead 12 and remainder
     * 800, so the result is 13. A linear raw value is negative, hence absoluteValue. When the raw
     * value is null, the result is null and the playhead is cleared.
     */
    private fun Data.roundUpPlayheadIfNeeded(): Data {
        val roundedPlayhead = nielsenRawPlayheadPosition
            ?.let { rawPlayhead ->
                val remaining = rawPlayhead.absoluteValue % 1000
                nielsenPlayheadPosition?.let { playhead ->
                    if (remaining >= 750) playhead + 1 else playhead
                }
            }

        return copy(
            nielsenPlayheadPosition = roundedPlayhead,
        )
    }

    override fun onAdEnded(
        metadata: Data,
        adData: AdData,
        adBreak: AdBreakData,
    ): Data {
        // The rounded ad playhead stays in place until onAdBreakEnded clears it.
        return metadata.copy(currentAdId = null).roundUpPlayheadIfNeeded()
    }

    override fun onAdBreakEnded(
        metadata: Data,
        adBreak: AdBreakData,
    ): Data {
        // With the playhead cleared, the next linear position update is applied even while paused,
        // as long as the position is non-zero.
        return metadata.copy(isInsideAdBreak = false).clearNielsenPlayhead()
    }

    override fun sessionDidRetry(
        metadata: Data,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: RetryMode,
    ): Data {
        // Only contentInfo changes here; the tracking-type keys are not re-applied, and the stored
        // playout response is not replaced.
        return metadata.copy(
            contentInfo = buildContentInfo(
                playoutResponseData = playoutResponseData,
                assetMetadata = assetMetadata,
            )
        )
    }

    /**
     * A null asset leaves only the Type entry.
     */
    private fun buildContentInfo(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ): Map<String, Any> {
        val assetInfo =
            if (assetMetadata == null) emptyMap() else assetMetadata.toAssetInfo(playoutResponseData)
        // Type is placed first; with map plus, entries from assetInfo would override it on a
        // duplicate key.
        return (mapOf(NielsenKeys.Type to NielsenConstants.ContentType.value) + assetInfo)
            .convertKeysToStrings()
    }

    /**
     * Always holds sfcode, the application name and an app id; the debug entry is added only in
     * debug builds.
     */
    private fun buildAppConfigDictionary(
        userMetadata: UserMetadata?,
    ): Map<String, Any> {
        val map = mutableMapOf<String, Any>(
            NielsenKeys.Sfcode.value to nielsenConfiguration.sfcode,
            NielsenKeys.AppName.value to deviceContext.applicationName
        )

        // The cast expects the Nielsen entry of customProperties to be a map or absent; any other
        // type throws ClassCastException.
        val metadataAppIdOverride =
            ((userMetadata?.customProperties as Map<Any?, Any?>?)?.get(AddonName.Nielsen) as Map<String, Any?>?)
                ?.get(NielsenConstants.NielsenAppIdOverride.value)

        // The override applies only when it is a non-empty String; otherwise the configured app id
        // is used.
        if (metadataAppIdOverride is String && metadataAppIdOverride.isNotEmpty()) {
            map[NielsenKeys.AppId.value] = metadataAppIdOverride
        } else {
            map[NielsenKeys.AppId.value] = nielsenConfiguration.appId
        }

        if (appConfiguration.isDebug) {
            map[NielsenKeys.Debug.value] = NielsenConstants.Debug.value
        }

        // Returns a read-only copy of the mutable builder.
        return map.toMap()
    }

    private fun Data.applyNielsenTrackingType(
        nielsenTrackingType: CommonPlayoutResponseData.NielsenTrackingType,
    ): Data {
        // DTVR adds an AdModel entry, DCR adds an AdLoadType entry, and None adds nothing; the
        // when is exhaustive over the enum.
        val trackingInfo = when (nielsenTrackingType) {
            CommonPlayoutResponseData.NielsenTrackingType.DTVR -> mapOf(
                NielsenKeys.AdModel to NielsenConstants.Dtvr.value
            )

            CommonPlayoutResponseData.NielsenTrackingType.DCR -> mapOf(
                NielsenKeys.AdLoadType to NielsenConstants.DynamicAdInsertion.value
            )

            CommonPlayoutResponseData.NielsenTrackingType.None -> emptyMap()
        }
        // The tracking entries are merged into the existing contentInfo, overriding any matching
        // keys, and the chosen type is stored.
        return copy(
            contentInfo = contentInfo + trackingInfo.convertKeysToStrings(),
            nielsenTrackingType = nielsenTrackingType,
        )
    }

    private fun Data.clearNielsenPlayhead(): Data {
        return copy(
            nielsenPlayheadPosition = null,
            nielsenRawPlayheadPosition = null,
        )
    }

    /**
     * Whole seconds are truncated: 12_800 ms gives 12. The raw milliseconds are kept for
     * roundUpPlayheadIfNeeded.
     */
    private fun Data.updateNielsenPlayheadForAdOrNonLinearAsset(
        position: Long,
    ): Data {
        return copy(
            nielsenPlayheadPosition = position.milliseconds.inWholeSeconds,
            nielsenRawPlayheadPosition = position,
        )
    }

    private fun Data.updateNielsenPlayheadForLinearAsset(position: Long): Data {
        // Without a captured stream start time, the linear playhead never moves.
        approxStreamStartUnixTimeMs?.let { startUnixTimeMs ->
            if (!isPlaying && !(nielsenPlayheadPosition == null && position != 0L)) {
                return this
            }

            // The playhead is the approximate unix timestamp of the stream position, in seconds
            (startUnixTimeMs + position).let {
                // Start 1_699_996_400_000 plus position 5_250 gives a playhead of 1_699_996_405
                // and a raw value of -1_699_996_405_250; the sign does not affect rounding.
                return copy(
                    nielsenPlayheadPosition = it / 1000,
                    nielsenRawPlayheadPosition = it.unaryMinus(),
                )
            }
        }
        return this
    }

    private fun getAssetId(playoutResponseData: CommonPlayoutResponseData): String? {
        // Linear and LiveStb report the service key; every other playback type reports the content
        // id.
        return when (playoutResponseData.playbackType) {
            CommonPlaybackType.Linear,
            CommonPlaybackType.LiveStb -> playoutResponseData.serviceKey

            CommonPlaybackType.SingleLiveEvent,
            CommonPlaybackType.FullEventReplay,
            CommonPlaybackType.Clip,
            CommonPlaybackType.Download,
            CommonPlaybackType.Vod,
            CommonPlaybackType.VodStb,
            CommonPlaybackType.Preview -> playoutResponseData.contentId
        }
    }

    /**
     * Collects asset fields that may be null, then replaces every null with NotAvailable before
     * filtering by tracking type.
     */
    private fun AssetMetadata.toAssetInfo(
        playoutResponseData: CommonPlayoutResponseData,
    ): Map<NielsenKeys, String> {
        val assetName = getTitle() ?: NielsenConstants.NotAvailable.value
        // A blank channel name counts as missing.
        val channel = channelName?.takeIf { it.isNotBlank() } ?: NielsenConstants.NotAvailable.value
        val rawAssetInfo: Map<NielsenKeys, String?> = mutableMapOf<NielsenKeys, String?>().apply {
            put(NielsenKeys.AssetId, getAssetId(playoutResponseData))
            put(NielsenKeys.ProgrammeName, getContextualProgrammeName())
            put(NielsenKeys.SubBrandName, subBrandName)
            put(NielsenKeys.Title, getFullTitle() ?: NielsenConstants.NotAvailable.value)
            // The units depend on the proposition; see getLength.
            put(NielsenKeys.Length, getLength().toString())
            put(NielsenKeys.IsFullEpisode, isFullEpisodeNelsonBoolean())
            put(NielsenKeys.AirDate, getAirDate())
            put(NielsenKeys.GraceId, graceId)
            put(NielsenKeys.ContentOriginator, channel)

            // A configured custom segment takes precedence over the application name.
            val clientName = nielsenConfiguration.customSegment ?: deviceContext.applicationName
            put(NielsenKeys.SegB, clientName)

            if (proposition != AppConfiguration.Proposition.Nowtv) {
                // Built as "client - channel - asset name", with NotAvailable standing in for a
                // missing channel or title.
                put(NielsenKeys.SegC, "$clientName - $channel - $assetName")
            }
        }

        val assetInfo = rawAssetInfo
            .mapValues { (_, value) ->
                value ?: NielsenConstants.NotAvailable.value
            }

        return assetInfo.filterKeysBasedOnTrackingType(playoutResponseData.nielsenTrackingType)
    }

    private fun Map<NielsenKeys, String>.filterKeysBasedOnTrackingType(
        nielsenTrackingType: CommonPlayoutResponseData.NielsenTrackingType?,
    ): Map<NielsenKeys, String> {
        // Only DTVR has an entry in TRACKING_TYPE_KEYS; DCR, None and null return the map
        // unfiltered.
        return when {
            nielsenTrackingType == CommonPlayoutResponseData.NielsenTrackingType.DTVR ||
                nielsenTrackingType == CommonPlayoutResponseData.NielsenTrackingType.DCR -> {
                val list = TRACKING_TYPE_KEYS[nielsenTrackingType]

                // If list is null that means not a valid type for filtering
                if (list == null) this
                else {
                    // DTVR keeps only Type, AdLoadType and AdModel. toAssetInfo produces none of
                    // these, so for DTVR no asset fields pass through.
                    this.filterKeys { keys ->
                        list.contains(keys)
                    }
                }
            }

            else -> this
        }
    }

    private fun AssetMetadata.getLength(): Long {
        // OneApp takes milliseconds from any asset. Other propositions take whole seconds from
        // VodMetadata only, for example 5_400_000 ms gives 5400, and report 0 for live assets or a
        // missing duration.
        return when (proposition) {
            AppConfiguration.Proposition.OneApp -> {
                // OneApp reports the length in milliseconds.
                return this.durationInMilliseconds ?: 0
            }

            else -> {
                (this as? VodMetadata)?.durationInMilliseconds?.milliseconds?.inWholeSeconds
                    ?: 0L
            }
        }
    }

    private fun AssetMetadata.getNameOrNull(): String? {
        // An empty name is treated the same as a missing one.
        return name.takeIf { it.isNotEmpty() }
    }

    private fun AssetMetadata.getTitle(): String? {
        // The episode title wins over the asset name.
        return seriesMetadata?.episodeTitle ?: getNameOrNull()
    }

    private fun AssetMetadata.getFullTitle(): String? {
        seriesMetadata
            ?.takeIf { it.episodeNumber != null && it.seasonNumber != null }
            ?.let {
                // With an episode title "Pilot", season 1 and episode 2, this gives "Pilot S1E2".
                // With no episode title, the leading space is trimmed, giving "S1E2".
                return "${it.episodeTitle ?: ""} S${it.seasonNumber}E${it.episodeNumber}"
                    .trim()
            }
        return seriesMetadata?.episodeTitle
    }

    private fun AssetMetadata.getContextualProgrammeName(): String? {
        // The programme name depends on the subtype: series name, asset name or live programme
        // name, or null where none applies.
        return when (subType) {
            AssetMetadata.SubType.FullEpisodePlayer -> {
                seriesMetadata?.seriesName
            }

            AssetMetadata.SubType.ShortForm -> {
                seriesMetadata?.seriesName ?: getNameOrNull()
            }

            AssetMetadata.SubType.Movie -> getNameOrNull()

            AssetMetadata.SubType.ExclusiveChannel,
            AssetMetadata.SubType.VodChannel -> when (this) {
                is LiveMetadata -> {
                    programmeName
                }

                is VodMetadata -> {
                    getNameOrNull()
                }

                else -> null
            }

            AssetMetadata.SubType.None -> null
        }
    }

    private fun adType(adData: AdData): String {
        // Ads with no position, or an unlisted position type, get the generic ad type.
        return when (adData.positionWithinAdBreak?.type) {
            AdPositionType.PreRoll -> NielsenConstants.Preroll.value
            AdPositionType.MidRoll -> NielsenConstants.Midroll.value
            AdPositionType.PostRoll -> NielsenConstants.Postroll.value
            else -> NielsenConstants.AdType.value
        }
    }

    private fun AssetMetadata.isFullEpisodeNelsonBoolean(): String? {
        // A null flag stays null and is later reported as NotAvailable.
        return when (isFullEpisode) {
            true -> NielsenConstants.True
            false -> NielsenConstants.False
            null -> null
        }?.value
    }

    private fun AssetMetadata.getAirDate(): String? {
        // The when has no else branch, so Kotlin treats LiveMetadata and VodMetadata as the only
        // AssetMetadata subtypes.
        return when (this) {
            is LiveMetadata -> programmeStarted?.formattedString()
            is VodMetadata -> availableSince?.formattedString()
        }
    }

    /**
     * Keys that map to the same string collapse, and the last one wins.
     */
    private fun Map<NielsenKeys, Any>.convertKeysToStrings(): Map<String, Any> {
        return mapKeys { it.key.value }
    }

    /**
     * The epoch milliseconds are formatted with the Nielsen date pattern.
     */
    private fun Date.formattedString(): String {
        return this
            .time
            .milliseconds
            .formatDate(NielsenConstants.DateFormat.value)
    }

    /**
     * Immutable snapshot threaded through every callback. The raw playhead holds milliseconds
     * (negated for linear) and the reported playhead holds seconds.
     */
    internal data class Data(
        override val appConfigDictionary: Map<String, Any>,
        override val contentInfo: Map<String, Any>,
        override val adInfo: Map<String, Any>,
        override val streamInfoForPlay: Map<String, Any>,
        override val nielsenPlayheadPosition: Long?,
        override val nielsenTrackingType: CommonPlayoutResponseData.NielsenTrackingType,
        val playbackType: CommonPlaybackType,
        val isAdvertisingEnabled: Boolean,
        val isInsideAdBreak: Boolean,
        val isPlaying: Boolean,
        val currentAdId: String?,
        val playoutResponseData: CommonPlayoutResponseData?,
        val nielsenRawPlayheadPosition: Long?,
        val approxStreamStartUnixTimeMs: Long?,
    ) : NielsenMetadata

    companion object {
        private val DTVR_KEYS = listOf(
            NielsenKeys.Type,
            NielsenKeys.AdLoadType,
            NielsenKeys.AdModel
        )
        /**
         * DCR is deliberately absent, so filterKeysBasedOnTrackingType leaves DCR asset info
         * unfiltered.
         */
        private val TRACKING_TYPE_KEYS = mapOf(
            CommonPlayoutResponseData.NielsenTrackingType.DTVR to DTVR_KEYS
        )
    }
}
