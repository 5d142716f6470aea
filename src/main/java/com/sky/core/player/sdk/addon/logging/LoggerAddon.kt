/*
 * Forwards every addon, ad and quartile callback from the player to a NativeLogger as a single
 * text line, and keeps no state besides that logger. Each callback builds its message from its
 * name plus a few of its arguments, then returns without affecting playback. Most callbacks log at
 * debug, the per-tick position, rate and frame callbacks log at verbose, and warnings log at warn.
 * The calls can come in any order, because no callback depends on an earlier one. Only the
 * adaptive-track callback does real formatting, assembling one line from several fields of its
 * info object.
 */
package com.sky.core.player.sdk.addon.logging

import com.sky.core.player.addon.common.logging.VideoStartUpTime
import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.ads.AdQuartileListener
import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.CompanionAdData
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.data.CommonAdaptiveTrackSelectionInfo
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.error.CommonPlayerWarning
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import com.sky.core.player.addon.common.playout.DeviceHealth
import com.sky.core.player.addon.common.scte35Parser.data.AdCue
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.util.formatTracks

import org.kodein.di.instance

/**
 * The namespace is not used as a prefix here; it is only passed as the argument when the logger is
 * resolved, so the injector's DI container must hold a NativeLogger binding that takes a String
 * argument.
 */
public class LoggerAddon(
    namespace: String = "LoggerAddon",
    injector: AddonInjector,
) : Addon, AdListener, AdQuartileListener {

    /**
     * Returns "logging" whatever namespace was given, so two instances with different namespaces
     * report the same name.
     */
    override fun name(): String = "logging"

    /**
     * Kodein's instance delegate resolves lazily, so a missing or mismatched binding fails on the
     * first log call rather than in the constructor.
     */
    private val logger: NativeLogger by injector.di.instance(arg = namespace)

    @Suppress("LongParameterList")
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        options: CommonSessionOptions?,
        metadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    ): Boolean {
        // None of the session arguments are read; only the callback name is logged.
        logger.debug("initialiseAddon")
        // Always returns true, so this addon never refuses a session at initialisation.
        return true
    }

    override fun onStartupOptionsChanged(options: Map<String, Any?>) {
        // The map goes in through its toString, so every key and value is printed as it stands.
        logger.debug("onStartupOptionsChanged: $options")
    }

    override fun sessionWillStart(metadata: AssetMetadata?) {
        logger.debug("sessionWillStart")
    }

    override fun sessionDidStart(playoutResponseData: CommonPlayoutResponseData, metadata: AssetMetadata?) {
        logger.debug("sessionDidStart")
    }

    override fun nativePlayerWillPause() {
        logger.debug("nativePlayerWillPause")
    }

    override fun nativePlayerWillPlay() {
        logger.debug("nativePlayerWillPlay")
    }

    override fun nativePlayerWillStop() {
        logger.debug("nativePlayerWillStop")
    }

    override fun nativePlayerIsBuffering() {
        logger.debug("nativePlayerIsBuffering")
    }

    override fun nativePlayerWillSeek(positionInMs: Long) {
        logger.debug("nativePlayerWillSeek positionInMs:$positionInMs")
    }

    override fun nativePlayerDidSeek(positionInMs: Long) {
        logger.debug("nativePlayerDidSeek positionInMs:$positionInMs")
    }

    override fun nativePlayerWillSetAudioTrack() {
        logger.debug("nativePlayerWillSetAudioTrack")
    }

    override fun sessionWillEnd() {
        logger.debug("sessionWillEnd")
    }

    override fun onSessionKilled() {
        logger.debug("onSessionKilled")
    }

    override fun onSessionErrored() {
        logger.debug("onSessionErrored")
    }

    override fun onSessionEndAfterContentFinished() {
        logger.debug("onSessionEndAfterContentFinished")
    }

    override fun onSessionVideoStartUpTimeGathered(times: List<VideoStartUpTime>) {
        // An empty list logs nothing at all, not even the header line.
        times
            .takeIf { it.isNotEmpty() }
            ?.run {
                // Each element goes on its own line under the header, using its toString; for
                // example, a list of two entries gives three lines: "VST Stats:", then the first
                // entry, then the second.
                logger.debug("VST Stats:\n${joinToString("\n", transform = { it.toString() })}")
            }
    }

    override fun onPositionDiscontinuity(reason: String?) {
        // A null reason is printed as the text "null", since string templates accept nullable
        // values.
        logger.debug("Discontinuity detected. Reason: $reason")
    }

    override fun onBookmarkSet(bookmarkPosition: Long?) {
        // A null position is printed as "null" as well.
        logger.debug("Bookmark set at: $bookmarkPosition")
    }

    override fun onAdCueProcessed(adCue: AdCue) {
        // Only the placement position and the cue are printed; no other field of the AdCue is
        // read.
        logger.debug("AdCue found in stream: ${adCue.placementPosition} => ${adCue.cue}")
    }

    override fun onEndOfEventMarkerReceived(position: Long) {
        logger.debug("SLE-END marker found in stream: $position")
    }

    override fun nativePlayerDidError(error: CommonPlayerError) {
        // Only error.cause is passed as the throwable; the error object itself is not put into the
        // message text.
        logger.debug("nativePlayerDidError", error.cause)
    }

    override fun nativePlayerDidWarning(warning: CommonPlayerWarning) {
        // The one callback that logs at warn; the warning shows through its toString.
        logger.warn("nativePlayerDidWarning warning:$warning")
    }

    override fun skipCurrentAdBreak() {
        logger.debug("skipCurrentAdBreak")
    }

    override fun bitrateChanged(bitrateBps: Int) {
        logger.debug("bitrateChanged bitrateBps:$bitrateBps")
    }

    override fun onDroppedFrames(droppedFrames: Int) {
        logger.debug("droppedFrames droppedFrames:$droppedFrames")
    }

    override fun frameRateChanged(frameRate: Float) {
        // Like the position-update callbacks below, this logs at verbose, while the rest of the
        // class logs at debug.
        logger.verbose("frameRateChanged frameRate:$frameRate")
    }

    override fun durationChanged(durationInMilliseconds: Long) {
        logger.debug("durationChanged durationInMilliseconds:$durationInMilliseconds")
    }

    override fun seekableRangeChanged(rangeInMilliseconds: ClosedRange<Long>) {
        logger.debug("seekableRangeChanged rangeInMilliseconds:$rangeInMilliseconds")
    }

    override fun playbackCurrentTimeChanged(currentTimeInMillis: Long) {
        logger.verbose("playbackCurrentTimeChanged currentTimeInMillis:$currentTimeInMillis")
    }

    override fun playbackCurrentTimeChangedWithoutSSAI(currentTimeInMillis: Long) {
        logger.verbose("playbackCurrentTimeChangedWithoutSSAI currentTimeInMillis:$currentTimeInMillis")
    }

    override fun onTimedMetaData(timedMetaData: CommonTimedMetaData) {
        logger.debug("onTimedMetaData timedMetaData:$timedMetaData")
    }

    override fun onCdnSwitched(failoverUrl: String, failoverCdn: String, error: CommonPlayerError) {
        // Both the error's string form and its cause reach the logger, so the cause may appear
        // twice: once in the text and once as the throwable.
        logger.debug("onCdnSwitched failoverUrl:$failoverUrl failoverCdn:$failoverCdn, error:$error", error.cause)
    }

    override fun onUserMetadataReceived(userMetadata: UserMetadata) {
        logger.debug("onUserMetadataReceived")
    }

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        // The ad callbacks in this group log only their own names; none of the ad or break data is
        // printed.
        logger.debug("onAdBreakStarted")
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        logger.debug("onAdStarted")
    }

    override fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {
        logger.debug("onAdSkipped")
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        logger.debug("onAdEnded")
    }

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        logger.debug("onAdBreakEnded")
    }

    override fun onAdError(error: CommonPlayerError, adData: AdData?, adBreak: AdBreakData) {
        // adData may be null here, but it is never read, so a null value needs no special
        // handling.
        logger.debug("onAdError", error.cause)
    }

    override fun onAdPositionUpdate(adPosition: Long, adBreakPosition: Long, adData: AdData, adBreak: AdBreakData) {
        // Only the two positions are printed; the ad and break objects are ignored.
        logger.verbose("onAdPositionUpdate adPosition: $adPosition, adBreakPosition: $adBreakPosition")
    }

    override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {
        logger.debug("onAdBreakDataReceived")
    }

    override fun onSSAISessionReleased() {
        logger.debug("onSSAISessionReleased")
    }

    override fun onQuartileReached(quartile: Quartile, adData: AdData, adBreak: AdBreakData) {
        // The quartile shows through its toString; the ad and break data are not logged.
        logger.debug("onQuartileReached $quartile")
    }

    override fun onCompanionAdStarted(adData: CompanionAdData, adBreak: CompanionAdBreakData) {
        logger.debug("onCompanionAdStarted")
    }

    override fun onCompanionAdEnded(adData: CompanionAdData, adBreak: CompanionAdBreakData) {
        logger.debug("onCompanionAdEnded")
    }

    override fun onCompanionAdBreakStarted(companionAdBreakData: CompanionAdBreakData) {
        logger.debug("onCompanionAdBreakStarted")
    }

    override fun onCompanionAdBreakShown(companionAdBreakData: CompanionAdBreakData) {
        logger.debug("onCompanionAdBreakShown")
    }

    override fun onCompanionAdBreakEnded(companionAdBreakData: CompanionAdBreakData) {
        logger.debug("onCompanionAdBreakEnded")
    }

    override fun onCompanionAdBreakCurrentTimeChanged(
        companionAdPosition: Long,
        companionAdBreakPosition: Long,
        companionAdData: CompanionAdData,
        companionAdBreakData: CompanionAdBreakData
    ) {
        // Only the two companion positions go into the message, and it is logged at verbose like
        // the other position updates.
        logger.verbose(
            "onAdPositionUpdate companionAdPosition: $companionAdPosition, " +
                    "companionAdBreakPosition: $companionAdBreakPosition"
        )
    }

    override fun onCompanionQuartileReached(
        quartile: Quartile,
        companionAdData: CompanionAdData,
        companionAdBreakData: CompanionAdBreakData
    ) {
        logger.debug("onCompanionQuartileReached $quartile")
    }

    override fun onLiveEdgeDeltaUpdated(delta: Long) {
        // The delta is printed as a raw Long, with no unit added.
        logger.debug("onLiveEdgeDeltaUpdated $delta")
    }

    override fun onDeviceHealthUpdate(deviceHealth: DeviceHealth) {
        // DeviceHealth shows through its toString.
        logger.debug("onDeviceHealthUpdate $deviceHealth")
    }

    override fun onAdaptiveTrackSelectionInfoChanged(info: CommonAdaptiveTrackSelectionInfo) {
        // Builds the whole description in a single StringBuilder and logs it once at the end. With
        // trackType 2, allocated/allocatable/measured bandwidth of 1/2/3, a fraction of 0.5 and a
        // buffer of 1200, the text reads "[Video] <reason> selection: <tracks>, BW: 1/2/3(0.50)
        // buf: 1200ms".
        val msg = buildString {
            // Track type 1 is audio, 2 is video
            val type = when (info.trackType) {
                1 -> "Audio"
                2 -> "Video"
                else -> "Other"
            }
            // selectionReason is shown through its string form, in whatever shape that type
            // prints.
            append("[$type] ${info.selectionReason} selection: ")
            // formatTracks writes into this same builder, so its output lands between the
            // selection prefix and the bandwidth part.
            info.formatTracks(this)
            append(", BW: ${info.allocatedBandwidth}/${info.allocatableBandwidth}/${info.measuredBandwidth}")
            // Kotlin's String.format uses the default locale, so the decimal separator can be a
            // comma on some devices; there is no space before the opening bracket.
            append("(${"%.02f".format(info.bandwidthFraction)}) buf: ${info.bufferedDurationMs}ms")
            // When the drop percentage is null the BHT segment is left out entirely, and the line
            // ends after the buffer duration.
            if (info.bufHealthTrendBitrateDropPercentage != null) {
                append(" BHT bitrate drop: ${"%.02f".format(info.bufHealthTrendBitrateDropPercentage)}")
            }
        }
        logger.debug("onAdaptiveTrackSelectionInfoChanged: $msg")
    }

}
