/*
 * Defines the callback contract through which the player reports session, playback, advertising,
 * error and display events to pluggable addons. Only name and initialiseAddon lack a body. Every
 * other hook is an empty default method, so an implementation overrides just the events it cares
 * about and ignores the rest at no cost. The doc comments describe a session lifecycle of
 * initialisation, will-start, did-start, optional retries and will-end, with playback events in
 * between; the calling order itself is set by the caller, not by this interface. No state is
 * shared through the interface, so each addon keeps whatever it needs from the arguments it
 * receives.
 */
package com.sky.core.player.addon.common

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdvertisingDisabledReason
import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.NonLinearAdData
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
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import kotlin.ranges.ClosedRange

/**
 * Positions, durations and seekable ranges are Long milliseconds, bitrate is an Int in bits per
 * second, and frame rate is a Float. There are two time callbacks because
 * playbackCurrentTimeChanged includes inserted ad time while playbackCurrentTimeChangedWithoutSSAI
 * excludes it, so an addon tracking content progress must pick the latter. initialiseAddon is the
 * only hook that returns a value, a Boolean. Its userMetadata and sessionMetadata may both be
 * null, so an implementation must cope with starting without them.
 */
interface Addon {

    /**
     * Name of the addon
     */
    fun name(): String

    /**
     * Initialise the addon with relevant data
     *
     * @param sessionItem: A session item for this content
     * @param sessionOptions: The session options
     * @param userMetadata: The user data, may be null
     * @param sessionMetadata: The streaming session metadata
     */
    fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    ) : Boolean

    /**
     * Sets the Asset Metadata
     *
     * @param assetMetadata: assets metadata fetched from the server
     */
    fun updateAssetMetadata(assetMetadata: AssetMetadata?) {}

    /**
     * A session is going to start
     */
    fun sessionWillStart(assetMetadata: AssetMetadata?) {}

    /**
     * A session has just started
     * @param playoutResponseData the playout response that was associated with this session start
     * @param assetMetadata: assets metadata fetched from the server
     */
    fun sessionDidStart(playoutResponseData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?) {}

    /**
     * A session is going to end
     */
    fun sessionWillEnd() {}

    /**
     * Native player is playing
     */
    fun nativePlayerWillPlay() {}

    /**
     * Native player is pausing
     */
    fun nativePlayerWillPause() {}

    /**
     * Native player volume changed
     * @param volume current volume
     */
    fun nativePlayerVolumeDidChange(volume: Float) {}

    /**
     * Native player is seeking
     */
    fun nativePlayerWillSeek(positionInMs: Long) {}

    /**
     * Native player has seeked to new position
     */
    fun nativePlayerDidSeek(positionInMs: Long) {}

    /**
     * Native player is setting the audio track
     */
    fun nativePlayerWillSetAudioTrack() {}

    /**
     * Native player has set the audio track
     */
    fun nativePlayerDidSetAudioTrack(audioTrack: CommonTrackMetadata) {}

    /**
     * Native player has set a text track
     */
    fun nativePlayerDidSetTextTrack(textTrack: CommonTrackMetadata?) {}

    /**
     * The current duration of the stream changed, measured in ms
     * @param durationInMilliseconds the new duration of the stream
     */
    fun durationChanged(durationInMilliseconds: Long) {}

    /**
     * The current playback time of the stream changed, measured in ms
     * @param currentTimeInMillis the latest time, measured in ms
     * @see playbackCurrentTimeChangedWithoutSSAI
     * */
    fun playbackCurrentTimeChanged(currentTimeInMillis: Long) {}

    /**
     * The current playback time of the stream changed, measured in ms. Note this does NOT include ads.
     * @param currentTimeInMillis the latest time, measured in ms
     * @see playbackCurrentTimeChanged
     * */
    fun playbackCurrentTimeChangedWithoutSSAI(currentTimeInMillis: Long) {}

    /**
     * The current bitrate of the stream changed, measured in bits per second
     * @param bitrateBps the latest bitrate, measured in bps
     * @see onAdaptiveTrackSelectionInfoChanged
     */
    fun bitrateChanged(bitrateBps: Int) {}

    /**
     * Called when the options for starting playback have changed
     */
    fun onStartupOptionsChanged(options: Map<String, Any?>) {}

    /**
     * Called when the adaptive track selection changed. This info contains all information about the new track or the new bitrate
     */
    fun onAdaptiveTrackSelectionInfoChanged(info: CommonAdaptiveTrackSelectionInfo) {}

    /**
     * The current seekable range of the stream changed, measured in ms
     * @param rangeInMilliseconds the new seekable range of the stream
     */
    fun seekableRangeChanged(rangeInMilliseconds: ClosedRange<Long>) {}

    /**
     * The current framerate for the stream changed, measured in fps
     * @param frameRate the new framerate for the stream
     */
    fun frameRateChanged(frameRate: Float) {}

    /**
     * The video size of the stream changed, measured in pixels
     * @param width video stream width in px
     * @param height video stream height in px
     */
    fun videoSizeChanged(width: Int, height: Int) {}

    /**
     * The user agent was changed to a new one
     * @param userAgent the new user agent
     */
    fun userAgentDidChange(userAgent: String) {}

    /**
     * The player errored.
     * @param error [CommonPlayerError]
     */
    fun nativePlayerDidError(error: CommonPlayerError) {}

    /**
     * The ad breaks for the start of playback were received
     * @param adBreaks the ad breaks for the start of playback
     */
    fun onAdBreaksForPlaybackStartReceived(adBreaks: List<AdBreakData>) {}

    /**
     * An ad cue was processed.
     */
    fun onAdCueProcessed(adCue: AdCue) {}

    /**
     * There was a playback warning.
     * @param warning the playback warning
     */
    fun nativePlayerDidWarning(warning: CommonPlayerWarning) {}

    /**
     * The player is buffering
     */
    fun nativePlayerIsBuffering() {}

    /**
     * The native player will stop
     */
    fun nativePlayerWillStop() {}

    /**
     * When an addon error occurs
     * @param error The error received
     */
    fun onAddonError(error: AddonError) {}

    /**
     * A CDN switch occurred
     */
    fun onCdnSwitched(failoverUrl: String, failoverCdn: String, error: CommonPlayerError) {}

    /**
     * The session was retried
     * @param mode the retry mode
     */
    fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: RetryMode
    ) {
    }

    /**
     * The session was retried but it failed.
     * @param error The error message
     */
    fun sessionFailedToRetry(error: CommonPlayerError) {}

    /**
     * The session will retry
     * @param error The error message
     */
    fun sessionWillRetry(error: CommonPlayerError) {}

    /**
     * When we want to skip current ad break after we receive it
     */
    fun skipCurrentAdBreak() {}

    /**
     * A bookmark is set, the position of the playback is saved
     *
     * @param positionInMs: The current position
     */
    fun onBookmarkSet(positionInMs: Long?) {}

    /**
     * A previously reported addon error was resolved.
     * @param error the resolved error
     */
    fun onAddonErrorResolved(error: AddonError) {}

    /**
     * Called when a timed metadata TAG is received from the player.
     * @param timedMetaData set of timed metadata data with it's value
     */
    fun onTimedMetaData(timedMetaData: CommonTimedMetaData) {}

    /**
     * The SSAI session was released
     */
    fun onSSAISessionReleased() {}

    /**
     * Waiting for user input started
     */
    fun userInputWaitStarted() {}

    /**
     * Waiting for user input ended
     */
    fun userInputWaitEnded() {}

    /**
     * The playback position jumped
     */
    fun onPositionDiscontinuity(reason: String?) {}

    /**
     * A video quality cap was requested
     */
    fun onVideoQualityCapRequested(event: VideoQualityCapEvent) {}

    /**
     * Called when native player's capped quality has been applied
     */
    fun onVideoQualityCapApplied(event: VideoQualityCapEvent) {}

    /**
     * The session was killed
     */
    fun onSessionKilled() {}

    /**
     * The session errored
     */
    fun onSessionErrored() {}

    /**
     * On the session ending after content has finished
     */
    fun onSessionEndAfterContentFinished() {}

    /**
     * A startup milestone was reached
     */
    fun onStartupMilestone(milestone: StartupMilestone) {}

    /**
     * The session video start up times were gathered
     */
    fun onSessionVideoStartUpTimeGathered(times: List<VideoStartUpTime>) {}

    /**
     * Which network metrics should be reported
     */
    fun reportPlayerNetworkAccessEvent(reportedMetrics: Map<String, Any?>) {}

    /**
     * When the number of dropped frames changed
     */
    fun onDroppedFrames(droppedFrames: Int) {}

    /**
     * When playback starts on an external display
     */
    fun onExternalPlaybackStarted(screen: ExternalDisplayType) {}

    /**
     * When playback ends on an external display
     */
    fun onExternalPlaybackEnded(screen: ExternalDisplayType) {}

    /**
     * When the external display detected an error
     */
    fun onExternalDisplayDetectedError(displayProperties: DisplayProperties) {}

    /**
     * Its default does nothing, so an addon that reacts to device health must override it; the
     * DeviceHealth value is the only information passed.
     */
    fun onDeviceHealthUpdate(deviceHealth: DeviceHealth) {}

    /**
     * Companion ad breaks are reported through three hooks (started, shown and ended), each
     * passing a CompanionAdBreakData. An addon that tracks one break across them can key its state
     * on that value. Overriding only some of the three leaves the others as empty defaults.
     */
    fun onCompanionAdBreakStarted(companionAdBreakData: CompanionAdBreakData) {}

    /**
     * Any state an addon stored in onCompanionAdBreakStarted should be cleared here, since this is
     * the hook that closes the break.
     */
    fun onCompanionAdBreakEnded(companionAdBreakData: CompanionAdBreakData) {}

    /**
     * Kept separate from started, so an addon can tell a break beginning apart from its companion
     * being displayed and count the two independently.
     */
    fun onCompanionAdBreakShown(companionAdBreakData: CompanionAdBreakData) {}

    /**
     * Receives the delta as a bare Long with no unit in its name, unlike the position callbacks
     * whose parameter names state milliseconds. An addon should not mix it with those values
     * without knowing the unit the caller uses.
     */
    fun onLiveEdgeDeltaUpdated(liveEdgeDelta: Long) {}

    /**
     * The parameter is a position in milliseconds, the same unit as nativePlayerDidSeek and
     * playbackCurrentTimeChanged. An addon can therefore compare the marker directly with a
     * reported playback position to tell when it has been reached.
     */
    fun onEndOfEventMarkerReceived(markerPositionInMillis: Long) {}

    /**
     * Advertising was disabled for the given reason.
     */
    fun notifyAdvertisingWasDisabled(reason: AdvertisingDisabledReason) {}

    /**
     * Non-linear ads follow the same shown, started and ended pattern as companion ad breaks, with
     * each hook receiving a NonLinearAdData, so per-ad state can be keyed on that value.
     */
    fun onNonLinearAdShown(nonLinearAdData: NonLinearAdData) {}

    /**
     * As with the companion hooks, started is separate from shown, and an addon that overrides
     * only one of them receives no call for the other.
     */
    fun onNonLinearAdStarted(nonLinearAdData: NonLinearAdData) {}

    /**
     * State an addon created for this ad in onNonLinearAdStarted or onNonLinearAdShown should be
     * released here, as no other hook in this interface takes a NonLinearAdData.
     */
    fun onNonLinearAdEnded(nonLinearAdData: NonLinearAdData) {}

    /**
     * Sits alongside the external display hooks but reports a ScreenState rather than an
     * ExternalDisplayType, so an addon tracking both must handle them as separate signals.
     */
    fun onScreenStateChanged(screenState: ScreenState) {}

    /**
     * Unlike initialiseAddon, whose userMetadata parameter is nullable, this hook always receives
     * a non-null UserMetadata, so an addon that started without user data can fill it in here. The
     * default body discards it.
     */
    fun onUserMetadataReceived(userMetadata: UserMetadata) {}


    /**
     * The user metadata of the session changed (the ad request carries it).
     */
    fun updateUserMetadata(userMetadata: UserMetadata) {}

    /**
     * The session waits for a parental PIN decision.
     */
    fun onPinDecisionRequired() {}

    /**
     * The parental PIN decision was made.
     */
    fun onPinDecisionHandled() {}
}
