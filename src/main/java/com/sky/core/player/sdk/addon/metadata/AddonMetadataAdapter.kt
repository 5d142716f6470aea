/*
 * Declares the hook interface through which an addon keeps its own metadata value, of type M, in
 * step with a playback session. Only initialiseAddon and sessionDidStart must be implemented: the
 * first builds the starting value and the second updates it when playout begins. Every other hook
 * takes the current value plus details of one session, player, ad or display event and returns an
 * M, so a caller can feed each result into the next call. The defaults return the argument
 * unchanged, so an implementation overrides only the events that alter its value.
 */
package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.VideoQualityCapEvent
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.CompanionAdData
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.data.CommonAdaptiveTrackSelectionInfo
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.data.StartupMilestone
import com.sky.core.player.addon.common.data.track.CommonTrackMetadata
import com.sky.core.player.addon.common.error.AddonError
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.error.CommonPlayerWarning
import com.sky.core.player.addon.common.logging.VideoStartUpTime
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import com.sky.core.player.addon.common.playout.DeviceHealth
import com.sky.core.player.addon.common.playout.DisplayProperties
import com.sky.core.player.addon.common.playout.ExternalDisplayType
import com.sky.core.player.addon.common.playout.ScreenState
import com.sky.core.player.addon.common.scte35Parser.data.AdCue
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import kotlin.ranges.ClosedRange

interface AddonMetadataAdapter<out M> {

    /**
     * Has no default body, so every implementation must build the first metadata value from the
     * session item, options, user and session metadata. Later hooks never receive it unless the
     * caller passes it on.
     */
    fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    ): M

    /**
     * assetMetadata may be null here. By default it is ignored and the metadata is returned as
     * given.
     */
    fun sessionWillStart(metadata: @UnsafeVariance M, assetMetadata: AssetMetadata?): M = metadata

    /**
     * Abstract like initialiseAddon, so each implementation must decide how playout data changes
     * its value. assetMetadata may be null, as in sessionWillStart and sessionDidRetry.
     */
    fun sessionDidStart(
        metadata: @UnsafeVariance M,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ): M

    /**
     * Default returns the metadata unchanged. The error is handed over but never read unless
     * overridden.
     */
    fun sessionFailedToRetry(metadata: @UnsafeVariance M, error: CommonPlayerError): M = metadata

    /**
     * Paired with sessionDidRetry. Neither default records that a retry is pending.
     */
    fun sessionWillRetry(metadata: @UnsafeVariance M, error: CommonPlayerError): M = metadata

    /**
     * assetMetadata is nullable here, and mode tells the override which RetryMode was used. The
     * default keeps the old value.
     */
    fun sessionDidRetry(
        metadata: @UnsafeVariance M,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: RetryMode
    ): M = metadata

    fun sessionWillEnd(metadata: @UnsafeVariance M): M = metadata

    fun onSessionEndAfterContentFinished(metadata: @UnsafeVariance M): M = metadata

    fun onTimedMetaData(
        metadata: @UnsafeVariance M,
        timedMetaData: CommonTimedMetaData
    ): M = metadata

    fun onUserMetadataReceived(
        metadata: @UnsafeVariance M,
        userMetadata: UserMetadata
    ): M = metadata

    fun onUserInputWaitStart(metadata: @UnsafeVariance M): M = metadata

    fun onUserInputWaitEnd(metadata: @UnsafeVariance M): M = metadata

    fun onAddonError(metadata: @UnsafeVariance M, error: AddonError): M = metadata

    fun onAddonErrorResolved(metadata: @UnsafeVariance M, error: AddonError): M = metadata

    fun onCdnSwitched(
        metadata: @UnsafeVariance M,
        failoverUrl: String,
        failoverCdn: String,
        error: CommonPlayerError
    ): M = metadata

    // region Native Player
    fun playbackCurrentTimeChanged(
        metadata: @UnsafeVariance M,
        currentTimeInMillis: Long
    ): M = metadata

    /**
     * A separate hook from playbackCurrentTimeChanged with the same parameters. Overriding one
     * does not affect the other.
     */
    fun playbackCurrentTimeChangedWithoutSSAI(
        metadata: @UnsafeVariance M,
        currentTimeInMillis: Long
    ): M = metadata

    fun durationChanged(metadata: @UnsafeVariance M, durationInMilliseconds: Long): M = metadata

    /**
     * ClosedRange includes both ends, so start and endInclusive are both seekable positions, in
     * milliseconds as the parameter name gives.
     */
    fun seekableRangeChanged(metadata: @UnsafeVariance M, rangeInMilliseconds: ClosedRange<Long>): M = metadata

    /**
     * The parameter name gives the unit as bits per second, held in an Int.
     */
    fun bitrateChanged(metadata: @UnsafeVariance M, bitrateBps: Int): M = metadata

    fun videoSizeChanged(metadata: @UnsafeVariance M, width: Int, height: Int): M = metadata

    fun frameRateChanged(metadata: @UnsafeVariance M, frameRate: Float): M = metadata

    fun nativePlayerWillPlay(metadata: @UnsafeVariance M): M = metadata

    fun nativePlayerWillPause(metadata: @UnsafeVariance M): M = metadata

    /**
     * Has no declared return type, so Kotlin infers it from the expression body as the parameter's
     * type. It therefore still returns M like its neighbours.
     */
    fun nativePlayerWillSetAudioTrack(metadata: @UnsafeVariance M) =
        metadata

    fun nativePlayerWillSeek(metadata: @UnsafeVariance M, positionInMs: Long): M =
        metadata

    fun nativePlayerWillStop(metadata: @UnsafeVariance M): M = metadata

    fun userInputWaitStarted(metadata: @UnsafeVariance M): M = metadata

    fun userInputWaitEnded(metadata: @UnsafeVariance M): M = metadata

    fun updatePrefetchStage(metadata: @UnsafeVariance M, prefetchStage: PrefetchStage): M =
        metadata

    /**
     * reason may be null. An override must handle a discontinuity reported with no reason.
     */
    fun onPositionDiscontinuity(metadata: @UnsafeVariance M, reason: String?): M = metadata

    fun nativePlayerIsBuffering(metadata: @UnsafeVariance M): M = metadata

    /**
     * The count of dropped frames arrives as a plain Int. Any running total must be kept in M by
     * the override.
     */
    fun onDroppedFrames(metadata: @UnsafeVariance M, onDroppedFrames: Int): M = metadata

    fun userAgentDidChange(metadata: @UnsafeVariance M, userAgent: String): M = metadata

    fun nativePlayerVolumeDidChange(metadata: @UnsafeVariance M, volume: Float): M =
        metadata

    fun nativePlayerDidError(
        metadata: @UnsafeVariance M,
        error: CommonPlayerError
    ): M =
        metadata

    fun nativePlayerDidWarning(
        metadata: @UnsafeVariance M,
        warning: CommonPlayerWarning
    ): M = metadata

    fun nativePlayerDidSeek(
        metadata: @UnsafeVariance M,
        positionInMs: Long
    ): M = metadata

    fun nativePlayerDidSetAudioTrack(
        metadata: @UnsafeVariance M,
        audioTrack: CommonTrackMetadata
    ): M = metadata

    fun nativePlayerDidSetTextTrack(
        metadata: @UnsafeVariance M,
        textTrack: CommonTrackMetadata?
    ): M = metadata

    fun onAdaptiveTrackSelectionInfoChanged(
        metadata: @UnsafeVariance M,
        info: CommonAdaptiveTrackSelectionInfo
    ): M = metadata

    fun onVideoQualityCapRequested(
        metadata: @UnsafeVariance M,
        event: VideoQualityCapEvent
    ): M = metadata

    fun onVideoQualityCapApplied(
        metadata: @UnsafeVariance M,
        event: VideoQualityCapEvent
    ): M = metadata
    // endregion

    fun onStartupMilestone(metadata: @UnsafeVariance M, milestone: StartupMilestone): M =
        metadata

    /**
     * Each pair holds two strings. No format for them is fixed here, so an override must not
     * assume one.
     */
    fun onSessionVideoStartUpTimeGathered(
        metadata: @UnsafeVariance M,
        times: List<VideoStartUpTime>
    ): M = metadata

    /**
     * Has the same parameters as onAdStarted but is a separate hook. The default of each leaves
     * the metadata untouched.
     */
    fun onReportAdStarted(metadata: @UnsafeVariance M, adData: AdData, adBreak: AdBreakData): M = metadata

    fun onReportAdBreakStarted(metadata: @UnsafeVariance M, adBreak: AdBreakData): M = metadata

    fun onAdCueProcessed(metadata: @UnsafeVariance M, adCue: AdCue): M = metadata

    /**
     * Called when an end-of-event marker is received.
     *
     * [markerPositionInMillis] is the position of the marker in milliseconds.
     */
    fun onEndOfEventMarkerReceived(
        metadata: @UnsafeVariance M,
        markerPositionInMillis: Long
    ): M = metadata

    fun onAdBreakStarted(metadata: @UnsafeVariance M, adBreak: AdBreakData): M = metadata

    fun onAdBreakEnded(metadata: @UnsafeVariance M, adBreak: AdBreakData): M = metadata

    fun onAdStarted(metadata: @UnsafeVariance M, adData: AdData, adBreak: AdBreakData): M =
        metadata

    /**
     * adData is nullable while adBreak is not, so an ad error can arrive tied to a break with no
     * particular ad.
     */
    fun onAdError(
        metadata: @UnsafeVariance M,
        error: CommonPlayerError,
        adData: AdData?,
        adBreak: AdBreakData
    ): M = metadata

    /**
     * Carries two positions, one within the ad and one within the break, along with both the ad
     * and the break they refer to.
     */
    fun onAdPositionUpdate(
        metadata: @UnsafeVariance M,
        adPosition: Long,
        adBreakPosition: Long,
        adData: AdData,
        adBreak: AdBreakData
    ): M = metadata

    fun onAdEnded(metadata: @UnsafeVariance M, adData: AdData, adBreak: AdBreakData): M =
        metadata

    /**
     * Receives a whole list of breaks at once. An empty list passes straight through the default
     * unchanged.
     */
    fun onAdBreaksForPlaybackStartReceived(metadata: @UnsafeVariance M, adBreaks: List<AdBreakData>): M =
        metadata

    fun onAdBreakDataReceived(metadata: @UnsafeVariance M, adBreaks: List<AdBreakData>): M =
        metadata

    fun onNonLinearAdStarted(
        metadata: @UnsafeVariance M,
        nonLinearAdData: NonLinearAdData
    ): M = metadata

    fun onNonLinearAdShown(metadata: @UnsafeVariance M, nonLinearAdData: NonLinearAdData): M =
        metadata

    fun onNonLinearAdEnded(metadata: @UnsafeVariance M, nonLinearAdData: NonLinearAdData): M =
        metadata

    fun onCompanionAdStarted(
        metadata: @UnsafeVariance M,
        adData: CompanionAdData,
        adBreak: CompanionAdBreakData,
    ): M = metadata

    fun onCompanionAdEnded(
        metadata: @UnsafeVariance M,
        adData: CompanionAdData,
        adBreak: CompanionAdBreakData,
    ): M = metadata

    fun onCompanionAdBreakStarted(
        metadata: @UnsafeVariance M,
        companionAdBreakData: CompanionAdBreakData,
    ): M = metadata

    fun onCompanionAdBreakShown(
        metadata: @UnsafeVariance M,
        companionAdBreakData: CompanionAdBreakData,
    ): M = metadata

    fun onCompanionAdBreakEnded(
        metadata: @UnsafeVariance M,
        companionAdBreakData: CompanionAdBreakData,
    ): M = metadata

    /**
     * Mirrors onAdPositionUpdate for companion ads: a position in the ad and in the break,
     * followed by their data.
     */
    fun onCompanionAdBreakCurrentTimeChanged(
        metadata: @UnsafeVariance M,
        companionAdPosition: Long,
        companionAdBreakPosition: Long,
        companionAdData: CompanionAdData,
        companionAdBreakData: CompanionAdBreakData,
    ): M = metadata

    fun onExternalDisplayDetectedError(
        metadata: @UnsafeVariance M,
        displayProperties: DisplayProperties
    ): M = metadata

    fun onExternalPlaybackStarted(
        metadata: @UnsafeVariance M,
        screen: ExternalDisplayType
    ): M = metadata

    fun onExternalPlaybackEnded(
        metadata: @UnsafeVariance M,
        screen: ExternalDisplayType
    ): M = metadata

    /**
     * ssaiConfiguration may be null alongside any strategy. An override has to handle that case
     * itself.
     */
    fun updateAdvertisingConfiguration(
        metadata: @UnsafeVariance M,
        strategy: AdvertisingStrategy,
        ssaiConfiguration: SSAIConfiguration?
    ): M = metadata

    fun skipCurrentAdBreak(metadata: @UnsafeVariance M): M = metadata

    fun onSSAISessionReleased(metadata: @UnsafeVariance M): M =
        metadata

    fun updateAssetMetadata(metadata: @UnsafeVariance M, assetMetadata: AssetMetadata?): M =
        metadata

    fun onScreenStateChanged(metadata: @UnsafeVariance M, screenState: ScreenState): M =
        metadata

    fun onDeviceHealthUpdate(metadata: @UnsafeVariance M, deviceHealth: DeviceHealth): M =
        metadata

    /**
     * positionInMs is nullable, so an override must handle a bookmark set with no position.
     */
    fun onBookmarkSet(metadata: @UnsafeVariance M, positionInMs: Long?): M = metadata

    fun onAdSkipped(metadata: @UnsafeVariance M, adData: AdData, adBreak: AdBreakData): M =
        metadata

    fun onLiveEdgeDeltaUpdated(metadata: @UnsafeVariance M, liveEdgeDelta: Long): M = metadata

    fun onSessionKilled(metadata: @UnsafeVariance M): M = metadata

    fun onSessionErrored(metadata: @UnsafeVariance M): M = metadata

    /**
     * The metrics arrive as a string-to-string map, and the default ignores them. Any parsing is
     * left to the override.
     */
    fun reportPlayerNetworkAccessEvent(metadata: @UnsafeVariance M, reportedMetrics: Map<String, String>): M = metadata

    /**
     * Like reportPlayerNetworkAccessEvent, takes options as a string map that the default does not
     * read.
     */
    fun onStartupOptionsChanged(metadata: @UnsafeVariance M, options: Map<String, Any?>): M = metadata

    /**
     * Holds an extension that callers reach through the companion's scope or an import.
     */
    companion object {
        /**
         * Returns its receiver unchanged. The receiver is already star-projected, so no cast or
         * copy takes place and the result is the same instance.
         */
        fun AddonMetadataAdapter<*>.toAdapterOfDataSuperClass(): AddonMetadataAdapter<*> = this
    }
}
