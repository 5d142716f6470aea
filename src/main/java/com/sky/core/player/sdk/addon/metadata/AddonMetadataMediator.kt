/*
 * Sits between the player and one addon, so that every addon callback first updates the metadata
 * object kept for that addon and only then reaches the addon itself. Each override passes its
 * arguments and the current metadata to the addon's metadata adapter. It stores whatever the
 * adapter returns as the new metadata, then forwards the same arguments to the wrapped addon. All
 * updates go through updateMetadata. When the adapter is a compositing one, updateMetadata runs
 * each event on the inner adapter's share of the metadata before the outer adapter sees the merged
 * result. The addon's metadata field is the one piece of state, read and replaced on every
 * callback.
 */
package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AdvertisingConfigAddon
import com.sky.core.player.addon.common.PrefetchConfigAddon
import com.sky.core.player.addon.common.VideoQualityCapEvent
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdListener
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

/**
 * This class is needed so that the associated metadata unique to the
 * given [addon] is updated when a new function of [Addon] is called.
 *
 * To enable this, all functions of [Addon] must be implemented in this
 * class so that they can call [updateMetadata]. This function will in
 * turn call the associated metadata adapter with the unique metadata
 * object for the [addon].
 *
 * This does pollute the class a bit, but it does allows observation of
 * [Addon] function calls and the associated data correctly reacting
 * to those data changes.
 *
 */
internal class AddonMetadataMediator(val addon: AddonWithMetadata<Any?>) : Addon,
    AdListener,
    AdvertisingConfigAddon,
    PrefetchConfigAddon {

    /**
     * Resolved once, when the mediator is built. The as? cast yields null when the adapter is not
     * a CompositingMetadataAdapter, and updateMetadata then takes its single-adapter path. The
     * unchecked-cast warning is suppressed because only the class can be checked at runtime, not
     * the type argument.
     */
    @Suppress("UNCHECKED_CAST")
    private val compositingAdapter = addon.adapter as? CompositingMetadataAdapter<Any?, Any?>

    // ╔════════════════════════════════════╗
    // ║              Overrides             ║
    // ╚════════════════════════════════════╝

    override fun name() = addon.name()

    /**
     * Initialisation is the one callback that does not go through updateMetadata. Whatever the
     * adapter's initialiseAddon returns replaces the metadata outright, regardless of any earlier
     * value, and the mediator does no compositing split here.
     */
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        options: CommonSessionOptions?,
        metadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    ): Boolean {
        // Metadata is assigned before the addon initialises, so the addon can already read it
        // inside its own initialiseAddon. The value is stored even if the addon then returns
        // false.
        addon.metadata = addon.adapter.initialiseAddon(
            sessionItem,
            options,
            metadata,
            sessionMetadata
        )
        // The boolean comes only from the wrapped addon; the adapter's result has no influence on
        // it.
        return addon.initialiseAddon(sessionItem, options, metadata, sessionMetadata)
    }

    override fun sessionWillStart(metadata: AssetMetadata?) {
        // This update-then-forward order holds for every override below. Swapping the two lines
        // would let the addon observe the metadata as it stood before this event.
        updateMetadata { adapter, current -> adapter.sessionWillStart(current, metadata) }
        addon.sessionWillStart(metadata)
    }

    override fun sessionWillRetry(error: CommonPlayerError) {
        // The same error reference goes to the adapter and then to the addon; the mediator neither
        // filters nor transforms it.
        updateMetadata { adapter, current -> adapter.sessionWillRetry(current, error) }
        addon.sessionWillRetry(error)
    }

    override fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        metadata: AssetMetadata?,
        mode: RetryMode
    ) {
        // Callbacks with several arguments keep the player's argument order after the current
        // metadata, the adapter method's first parameter.
        updateMetadata { adapter, current ->
            adapter.sessionDidRetry(current, playoutResponseData, metadata, mode)
        }
        addon.sessionDidRetry(playoutResponseData, metadata, mode)
    }

    override fun sessionFailedToRetry(error: CommonPlayerError) {
        // A failed retry is just another event here: the mediator does not reset or clear the
        // metadata itself, and any such change must come from the adapter's return value.
        updateMetadata { adapter, current -> adapter.sessionFailedToRetry(current, error) }
        addon.sessionFailedToRetry(error)
    }

    override fun updateAssetMetadata(metadata: AssetMetadata?) {
        // A null asset metadata argument is passed through as null to both the adapter and the
        // addon.
        updateMetadata { adapter, current -> adapter.updateAssetMetadata(current, metadata) }
        addon.updateAssetMetadata(metadata)
    }

    override fun sessionDidStart(
        playoutResponseData: CommonPlayoutResponseData,
        metadata: AssetMetadata?
    ) {
        // The playout response and asset metadata are handed to the adapter before the addon, so
        // the addon's sessionDidStart already sees metadata derived from them.
        updateMetadata { adapter, current ->
            adapter.sessionDidStart(current, playoutResponseData, metadata)
        }
        addon.sessionDidStart(playoutResponseData, metadata)
    }

    override fun nativePlayerWillPlay() {
        // Argument-less playback-state callbacks give the adapter only the current metadata, and
        // the adapter may still return a new object built from it.
        updateMetadata { adapter, current -> adapter.nativePlayerWillPlay(current) }
        addon.nativePlayerWillPlay()
    }

    override fun nativePlayerWillPause() {
        updateMetadata { adapter, current -> adapter.nativePlayerWillPause(current) }
        addon.nativePlayerWillPause()
    }

    override fun nativePlayerWillStop() {
        updateMetadata { adapter, current -> adapter.nativePlayerWillStop(current) }
        addon.nativePlayerWillStop()
    }

    override fun nativePlayerIsBuffering() {
        updateMetadata { adapter, current -> adapter.nativePlayerIsBuffering(current) }
        addon.nativePlayerIsBuffering()
    }

    override fun nativePlayerWillSeek(position: Long) {
        // The seek position is passed unchanged to both parties. The will/did pair produces two
        // separate metadata updates, and the second builds on the result of the first.
        updateMetadata { adapter, current -> adapter.nativePlayerWillSeek(current, position) }
        addon.nativePlayerWillSeek(position)
    }

    override fun nativePlayerDidSeek(position: Long) {
        updateMetadata { adapter, current -> adapter.nativePlayerDidSeek(current, position) }
        addon.nativePlayerDidSeek(position)
    }

    override fun nativePlayerWillSetAudioTrack() {
        updateMetadata { adapter, current -> adapter.nativePlayerWillSetAudioTrack(current) }
        addon.nativePlayerWillSetAudioTrack()
    }

    override fun nativePlayerDidSetAudioTrack(audioTrack: CommonTrackMetadata) {
        // The audio track here is non-null, whereas the text track in nativePlayerDidSetTextTrack
        // is nullable and reaches the adapter as null when absent.
        updateMetadata { adapter, current -> adapter.nativePlayerDidSetAudioTrack(current, audioTrack) }
        addon.nativePlayerDidSetAudioTrack(audioTrack)
    }

    override fun nativePlayerDidSetTextTrack(metadata: CommonTrackMetadata?) {
        updateMetadata { adapter, current -> adapter.nativePlayerDidSetTextTrack(current, metadata) }
        addon.nativePlayerDidSetTextTrack(metadata)
    }

    override fun nativePlayerVolumeDidChange(volume: Float) {
        // The volume float is forwarded as received; the mediator applies no range check or
        // scaling.
        updateMetadata { adapter, current -> adapter.nativePlayerVolumeDidChange(current, volume) }
        addon.nativePlayerVolumeDidChange(volume)
    }

    override fun sessionWillEnd() {
        // None of the session-ending callbacks clear the metadata in the mediator. After
        // sessionWillEnd, onSessionKilled or onSessionErrored, the stored value is whatever the
        // adapter returned.
        updateMetadata { adapter, current -> adapter.sessionWillEnd(current) }
        addon.sessionWillEnd()
    }

    override fun onSessionKilled() {
        updateMetadata { adapter, current -> adapter.onSessionKilled(current) }
        addon.onSessionKilled()
    }

    override fun onSessionErrored() {
        updateMetadata { adapter, current -> adapter.onSessionErrored(current) }
        addon.onSessionErrored()
    }

    override fun onSessionEndAfterContentFinished() {
        updateMetadata { adapter, current -> adapter.onSessionEndAfterContentFinished(current) }
        addon.onSessionEndAfterContentFinished()
    }

    override fun onSessionVideoStartUpTimeGathered(times: List<VideoStartUpTime>) {
        // The same list instance goes to the adapter and the addon. An empty list still triggers
        // an adapter call and a metadata assignment.
        updateMetadata { adapter, current -> adapter.onSessionVideoStartUpTimeGathered(current, times) }
        addon.onSessionVideoStartUpTimeGathered(times)
    }

    override fun onStartupOptionsChanged(options: Map<String, Any?>) {
        // The options map is forwarded as is; the mediator neither merges it with earlier options
        // nor copies it.
        updateMetadata { adapter, current -> adapter.onStartupOptionsChanged(current, options) }
        addon.onStartupOptionsChanged(options)
    }

    override fun onPositionDiscontinuity(reason: String?) {
        updateMetadata { adapter, current -> adapter.onPositionDiscontinuity(current, reason) }
        addon.onPositionDiscontinuity(reason)
    }

    override fun onBookmarkSet(bookmark: Long?) {
        // A null bookmark is passed through unchanged rather than being skipped.
        updateMetadata { adapter, current -> adapter.onBookmarkSet(current, bookmark) }
        addon.onBookmarkSet(bookmark)
    }

    override fun onAdCueProcessed(adCue: AdCue) {
        // Processed ad cues follow the same path as playback events, so an adapter can record cue
        // data before the addon reacts to it.
        updateMetadata { adapter, current -> adapter.onAdCueProcessed(current, adCue) }
        addon.onAdCueProcessed(adCue)
    }

    override fun onEndOfEventMarkerReceived(position: Long) {
        updateMetadata { adapter, current -> adapter.onEndOfEventMarkerReceived(current, position) }
        addon.onEndOfEventMarkerReceived(position)
    }

    override fun userInputWaitStarted() {
        updateMetadata { adapter, current -> adapter.userInputWaitStarted(current) }
        addon.userInputWaitStarted()
    }

    override fun userInputWaitEnded() {
        updateMetadata { adapter, current -> adapter.userInputWaitEnded(current) }
        addon.userInputWaitEnded()
    }

    override fun nativePlayerDidError(error: CommonPlayerError) {
        // If the adapter throws, the exception propagates out of updateMetadata before the
        // forwarding line runs, so the addon never receives that event. This holds for every
        // override.
        updateMetadata { adapter, current -> adapter.nativePlayerDidError(current, error) }
        addon.nativePlayerDidError(error)
    }

    override fun nativePlayerDidWarning(warning: CommonPlayerWarning) {
        updateMetadata { adapter, current -> adapter.nativePlayerDidWarning(current, warning) }
        addon.nativePlayerDidWarning(warning)
    }

    override fun skipCurrentAdBreak() {
        updateMetadata { adapter, current -> adapter.skipCurrentAdBreak(current) }
        addon.skipCurrentAdBreak()
    }

    override fun bitrateChanged(bitrate: Int) {
        // The integer bitrate is forwarded without validation; zero or negative values reach both
        // the adapter and the addon unchanged.
        updateMetadata { adapter, current -> adapter.bitrateChanged(current, bitrate) }
        addon.bitrateChanged(bitrate)
    }

    override fun reportPlayerNetworkAccessEvent(reportedMetrics: Map<String, Any?>) {
        updateMetadata { adapter, current ->
            adapter.reportPlayerNetworkAccessEvent(current, reportedMetrics.mapValues { it.value.toString() })
        }
        addon.reportPlayerNetworkAccessEvent(reportedMetrics)
    }

    override fun userAgentDidChange(userAgent: String) {
        updateMetadata { adapter, current -> adapter.userAgentDidChange(current, userAgent) }
        addon.userAgentDidChange(userAgent)
    }

    override fun onDroppedFrames(count: Int) {
        // Each dropped-frame report is a separate update. The mediator does not accumulate counts,
        // so any running total must live in the metadata the adapter returns.
        updateMetadata { adapter, current -> adapter.onDroppedFrames(current, count) }
        addon.onDroppedFrames(count)
    }

    override fun frameRateChanged(frameRate: Float) {
        updateMetadata { adapter, current -> adapter.frameRateChanged(current, frameRate) }
        addon.frameRateChanged(frameRate)
    }

    override fun durationChanged(duration: Long) {
        updateMetadata { adapter, current -> adapter.durationChanged(current, duration) }
        addon.durationChanged(duration)
    }

    override fun seekableRangeChanged(rangeInMilliseconds: ClosedRange<Long>) {
        // The seekable range arrives in milliseconds and is forwarded without conversion,
        // including an empty range whose start exceeds its end.
        updateMetadata { adapter, current -> adapter.seekableRangeChanged(current, rangeInMilliseconds) }
        addon.seekableRangeChanged(rangeInMilliseconds)
    }

    override fun playbackCurrentTimeChanged(currentTime: Long) {
        // Every time tick costs one adapter call and one metadata assignment before the addon
        // hears of it; with a compositing adapter that becomes two adapter calls per tick.
        updateMetadata { adapter, current -> adapter.playbackCurrentTimeChanged(current, currentTime) }
        addon.playbackCurrentTimeChanged(currentTime)
    }

    override fun playbackCurrentTimeChangedWithoutSSAI(currentTime: Long) {
        // This is kept apart from playbackCurrentTimeChanged: each calls its own adapter method,
        // so the adapter can track both times independently.
        updateMetadata { adapter, current -> adapter.playbackCurrentTimeChangedWithoutSSAI(current, currentTime) }
        addon.playbackCurrentTimeChangedWithoutSSAI(currentTime)
    }

    override fun onTimedMetaData(timedMetaData: CommonTimedMetaData) {
        updateMetadata { adapter, current -> adapter.onTimedMetaData(current, timedMetaData) }
        addon.onTimedMetaData(timedMetaData)
    }

    override fun onCdnSwitched(
        failoverUrl: String,
        failoverCdn: String,
        error: CommonPlayerError
    ) {
        // The failover URL, the CDN name and the triggering error keep the same order for the
        // adapter and the addon.
        updateMetadata { adapter, current -> adapter.onCdnSwitched(current, failoverUrl, failoverCdn, error) }
        addon.onCdnSwitched(failoverUrl, failoverCdn, error)
    }

    override fun onAdBreaksForPlaybackStartReceived(adBreaks: List<AdBreakData>) {
        updateMetadata { adapter, current -> adapter.onAdBreaksForPlaybackStartReceived(current, adBreaks) }
        addon.onAdBreaksForPlaybackStartReceived(adBreaks)
    }

    override fun onUserMetadataReceived(userMetadata: UserMetadata) {
        updateMetadata { adapter, current -> adapter.onUserMetadataReceived(current, userMetadata) }
        addon.onUserMetadataReceived(userMetadata)
    }

    override fun onAddonError(error: AddonError) {
        // Addon errors and their resolutions are distinct events. Each produces its own metadata
        // update, and the mediator does not pair them.
        updateMetadata { adapter, current -> adapter.onAddonError(current, error) }
        addon.onAddonError(error)
    }

    override fun onAddonErrorResolved(error: AddonError) {
        updateMetadata { adapter, current -> adapter.onAddonErrorResolved(current, error) }
        addon.onAddonErrorResolved(error)
    }

    // ╔════════════════════════════════════╗
    // ║      Companion Ads Overrides       ║
    // ╚════════════════════════════════════╝

    override fun onNonLinearAdStarted(nonLinearAdData: NonLinearAdData) {
        // Non-linear and companion ad events follow the same update-then-forward order as playback
        // events.
        updateMetadata { adapter, current -> adapter.onNonLinearAdStarted(current, nonLinearAdData) }
        addon.onNonLinearAdStarted(nonLinearAdData)
    }

    override fun onNonLinearAdShown(nonLinearAdData: NonLinearAdData) {
        updateMetadata { adapter, current -> adapter.onNonLinearAdShown(current, nonLinearAdData) }
        addon.onNonLinearAdShown(nonLinearAdData)
    }

    override fun onNonLinearAdEnded(nonLinearAdData: NonLinearAdData) {
        updateMetadata { adapter, current -> adapter.onNonLinearAdEnded(current, nonLinearAdData) }
        addon.onNonLinearAdEnded(nonLinearAdData)
    }

    override fun onCompanionAdStarted(
        adData: CompanionAdData,
        adBreak: CompanionAdBreakData
    ) {
        // The ad data and its enclosing break are passed together, so the adapter sees both
        // objects of the pair in one call.
        updateMetadata { adapter, current -> adapter.onCompanionAdStarted(current, adData, adBreak) }
        (addon as? AdListener)?.onCompanionAdStarted(adData, adBreak)
    }

    override fun onCompanionAdEnded(
        adData: CompanionAdData,
        adBreak: CompanionAdBreakData
    ) {
        updateMetadata { adapter, current -> adapter.onCompanionAdEnded(current, adData, adBreak) }
        (addon as? AdListener)?.onCompanionAdEnded(adData, adBreak)
    }

    override fun onCompanionAdBreakStarted(companionAdBreakData: CompanionAdBreakData) {
        updateMetadata { adapter, current -> adapter.onCompanionAdBreakStarted(current, companionAdBreakData) }
        addon.onCompanionAdBreakStarted(companionAdBreakData)
    }

    override fun onCompanionAdBreakShown(companionAdBreakData: CompanionAdBreakData) {
        updateMetadata { adapter, current -> adapter.onCompanionAdBreakShown(current, companionAdBreakData) }
        addon.onCompanionAdBreakShown(companionAdBreakData)
    }

    override fun onCompanionAdBreakEnded(companionAdBreakData: CompanionAdBreakData) {
        updateMetadata { adapter, current -> adapter.onCompanionAdBreakEnded(current, companionAdBreakData) }
        addon.onCompanionAdBreakEnded(companionAdBreakData)
    }

    // ╔════════════════════════════════════╗
    // ║          SSAI Overrides            ║
    // ╚════════════════════════════════════╝

    override fun onScreenStateChanged(screenState: ScreenState) {
        // Screen-state changes are forwarded unchanged; the mediator keeps no record of the
        // previous state.
        updateMetadata { adapter, current -> adapter.onScreenStateChanged(current, screenState) }
        addon.onScreenStateChanged(screenState)
    }

    override fun onSSAISessionReleased() {
        updateMetadata { adapter, current -> adapter.onSSAISessionReleased(current) }
        addon.onSSAISessionReleased()
    }

    override fun onExternalPlaybackStarted(screen: ExternalDisplayType) {
        // Start and end of external playback are separate updates, each carrying the display type
        // that was reported.
        updateMetadata { adapter, current -> adapter.onExternalPlaybackStarted(current, screen) }
        addon.onExternalPlaybackStarted(screen)
    }

    override fun onExternalPlaybackEnded(screen: ExternalDisplayType) {
        updateMetadata { adapter, current -> adapter.onExternalPlaybackEnded(current, screen) }
        addon.onExternalPlaybackEnded(screen)
    }

    override fun onExternalDisplayDetectedError(displayProperties: DisplayProperties) {
        updateMetadata { adapter, current -> adapter.onExternalDisplayDetectedError(current, displayProperties) }
        addon.onExternalDisplayDetectedError(displayProperties)
    }

    override fun onLiveEdgeDeltaUpdated(delta: Long) {
        // The live-edge delta is a raw Long forwarded without sign or range checks.
        updateMetadata { adapter, current -> adapter.onLiveEdgeDeltaUpdated(current, delta) }
        addon.onLiveEdgeDeltaUpdated(delta)
    }

    // ╔════════════════════════════════════╗
    // ║           Ads Overrides            ║
    // ╚════════════════════════════════════╝

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        // onAdBreakStarted and onReportAdBreakStarted are distinct callbacks. Each reaches its own
        // adapter method, and the mediator never calls one from the other.
        updateMetadata { adapter, current -> adapter.onAdBreakStarted(current, adBreak) }
        (addon as? AdListener)?.onAdBreakStarted(adBreak)
    }

    override fun onReportAdBreakStarted(adBreak: AdBreakData) {
        updateMetadata { adapter, current -> adapter.onReportAdBreakStarted(current, adBreak) }
        (addon as? AdListener)?.onReportAdBreakStarted(adBreak)
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        updateMetadata { adapter, current -> adapter.onAdStarted(current, adData, adBreak) }
        (addon as? AdListener)?.onAdStarted(adData, adBreak)
    }

    override fun onReportAdStarted(adData: AdData, adBreak: AdBreakData) {
        updateMetadata { adapter, current -> adapter.onReportAdStarted(current, adData, adBreak) }
        (addon as? AdListener)?.onReportAdStarted(adData, adBreak)
    }

    override fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {
        updateMetadata { adapter, current -> adapter.onAdSkipped(current, adData, adBreak) }
        (addon as? AdListener)?.onAdSkipped(adData, adBreak)
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        updateMetadata { adapter, current -> adapter.onAdEnded(current, adData, adBreak) }
        (addon as? AdListener)?.onAdEnded(adData, adBreak)
    }

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        updateMetadata { adapter, current -> adapter.onAdBreakEnded(current, adBreak) }
        (addon as? AdListener)?.onAdBreakEnded(adBreak)
    }

    override fun onAdError(error: CommonPlayerError, data: AdData?, adBreak: AdBreakData) {
        // The ad data is nullable; when absent, it reaches both the adapter and the addon as null,
        // while the break is always present.
        updateMetadata { adapter, current -> adapter.onAdError(current, error, data, adBreak) }
        (addon as? AdListener)?.onAdError(error, data, adBreak)
    }

    override fun onAdPositionUpdate(
        position: Long,
        duration: Long,
        adData: AdData,
        adBreak: AdBreakData
    ) {
        // Position and duration are passed in that order ahead of the ad and break; the same
        // layout is used for companion ad progress further down.
        updateMetadata { adapter, current ->
            adapter.onAdPositionUpdate(current, position, duration, adData, adBreak)
        }
        (addon as? AdListener)?.onAdPositionUpdate(position, duration, adData, adBreak)
    }

    override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {
        // The whole ad-break list reaches the adapter in one call rather than one call per break.
        updateMetadata { adapter, current -> adapter.onAdBreakDataReceived(current, adBreaks) }
        (addon as? AdListener)?.onAdBreakDataReceived(adBreaks)
    }

    // ╔════════════════════════════════════╗
    // ║        Player Data Overrides       ║
    // ╚════════════════════════════════════╝

    override fun onStartupMilestone(milestone: StartupMilestone) {
        updateMetadata { adapter, current -> adapter.onStartupMilestone(current, milestone) }
        addon.onStartupMilestone(milestone)
    }

    override fun onDeviceHealthUpdate(deviceHealth: DeviceHealth) {
        // Device-health updates go through the same update path, so their data is folded into the
        // metadata before the addon receives it.
        updateMetadata { adapter, current -> adapter.onDeviceHealthUpdate(current, deviceHealth) }
        addon.onDeviceHealthUpdate(deviceHealth)
    }

    // ╔════════════════════════════════════╗
    // ║      Advertising Configuration     ║
    // ╚════════════════════════════════════╝

    override fun updateAdvertisingConfiguration(
        strategy: AdvertisingStrategy,
        configuration: SSAIConfiguration?
    ) {
        // The SSAI configuration may be null and is passed through as null alongside the
        // advertising strategy.
        updateMetadata { adapter, current ->
            adapter.updateAdvertisingConfiguration(current, strategy, configuration)
        }
        (addon as? AdvertisingConfigAddon)?.updateAdvertisingConfiguration(strategy, configuration)
    }

    override fun updatePrefetchStage(prefetchStage: PrefetchStage) {
        // A prefetch-stage change produces a metadata update just like a playback event.
        updateMetadata { adapter, current -> adapter.updatePrefetchStage(current, prefetchStage) }
        (addon as? PrefetchConfigAddon)?.updatePrefetchStage(prefetchStage)
    }

    override fun onVideoQualityCapRequested(event: VideoQualityCapEvent) {
        // The requested and applied quality-cap events are separate updates, so the metadata can
        // differ between a request and its application.
        updateMetadata { adapter, current -> adapter.onVideoQualityCapRequested(current, event) }
        addon.onVideoQualityCapRequested(event)
    }

    override fun onVideoQualityCapApplied(event: VideoQualityCapEvent) {
        updateMetadata { adapter, current -> adapter.onVideoQualityCapApplied(current, event) }
        addon.onVideoQualityCapApplied(event)
    }

    override fun videoSizeChanged(width: Int, height: Int) {
        // Width precedes height for both the adapter and the addon.
        updateMetadata { adapter, current -> adapter.videoSizeChanged(current, width, height) }
        addon.videoSizeChanged(width, height)
    }

    override fun onAdaptiveTrackSelectionInfoChanged(info: CommonAdaptiveTrackSelectionInfo) {
        updateMetadata { adapter, current -> adapter.onAdaptiveTrackSelectionInfoChanged(current, info) }
        addon.onAdaptiveTrackSelectionInfoChanged(info)
    }
    override fun onCompanionAdBreakCurrentTimeChanged(
        position: Long,
        duration: Long,
        companionAdData: CompanionAdData,
        companionAdBreakData: CompanionAdBreakData
    ) {
        // Companion ad-break progress uses the same argument order as onAdPositionUpdate, after
        // the metadata the adapter takes first.
        updateMetadata { adapter, current ->
            adapter.onCompanionAdBreakCurrentTimeChanged(current, position,
                duration,
                companionAdData,
                companionAdBreakData)
        }
        // This forward happens only after the metadata assignment inside updateMetadata has
        // completed.
        (addon as? AdListener)?.onCompanionAdBreakCurrentTimeChanged(position,
            duration,
            companionAdData,
            companionAdBreakData)
    }

    // ╔════════════════════════════════════╗
    // ║       Metadata Update Method       ║
    // ╚════════════════════════════════════╝

    /**
     * Applies [update] to the addon's metadata. With a compositing adapter the
     * update first runs on the composited adapter's part of the metadata, the
     * result is composited back, and the update then runs on the outer adapter.
     */
    private fun updateMetadata(update: (AddonMetadataAdapter<Any?>, Any?) -> Any?) {
        // The property is copied into a local so that Kotlin can smart-cast it to non-null inside
        // the if block.
        val compositingAdapter = this.compositingAdapter
        if (compositingAdapter != null) {
            // This extracts the composited adapter's share from the full metadata, which is still
            // the value from before this event.
            val currentData = compositingAdapter.getCompositedMetadata(addon.metadata)
            // The lambda from the calling override runs here against the composited adapter.
            // Because each lambda calls the adapter method of the same name, both adapters receive
            // every event.
            val compositedData = update(compositingAdapter.compositedAdapter, currentData)
            // The new share is merged into addon.metadata, which has not been assigned yet in this
            // call.
            val combinedData = compositingAdapter.compositeMetadata(addon.metadata, compositedData)
            // For example, if the metadata M0 holds share C0, the inner adapter turns C0 into C1,
            // compositeMetadata(M0, C1) gives M1, and the outer adapter's result on M1 is stored.
            // The inner adapter always runs first.
            addon.metadata = update(addon.adapter, combinedData)
            // Returning here keeps the plain path below from applying the outer adapter a second
            // time.
            return
        }
        // Without compositing there is one adapter call, and its return value, possibly null,
        // replaces the metadata.
        addon.metadata = update(addon.adapter, addon.metadata)
    }
}
