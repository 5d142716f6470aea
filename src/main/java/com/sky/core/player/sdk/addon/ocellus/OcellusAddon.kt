/*
 * Turns player session, playback, track, ad and error callbacks into Ocellus analytics events,
 * sent through a lazily built SDK wrapper. Every event reads its data from the addon metadata cast
 * to OcellusMetadata, not from the callback arguments. sessionWillStart opens the wrapper session.
 * sessionDidStart records the content id and sends CdnChanged and Play. A kill, an error or the
 * end of content closes the session. In between, a few flags remove duplicate events and keep
 * start and end events paired, and a ticker coroutine sends a position event every ten seconds
 * while playing.
 */
package com.sky.core.player.sdk.addon.ocellus

import android.util.Log
import com.nbcuni.ocellussdk.client.getVersion
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.CdnChanged
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.ContentChanged
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.DAISessionError
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.Play
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.Playing
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.SeekStarted
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.Error as ErrorEvent
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.EventType
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.data.track.CommonAudioTrackMetadata
import com.sky.core.player.addon.common.data.track.CommonTextTrackMetadata
import com.sky.core.player.addon.common.data.track.CommonTrackMetadata
import com.sky.core.player.addon.common.error.AddonError
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.metadata.AddonMetadataAdapter
import com.sky.core.player.sdk.addon.metadata.AddonWithMetadata
import com.sky.core.player.sdk.addon.ocellus.data.OcellusMetadata
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.TickerMode
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Implements both the addon lifecycle callbacks and AdListener, so ad start and end events change
 * the same state that the playback callbacks read.
 */
class OcellusAddon(
    metadataAdapter: AddonMetadataAdapter<*>,
    private val asyncCoroutineScope: CoroutineScope,
    private val di: DIAware
) : AddonWithMetadata<Any?>(metadataAdapter), AdListener {
    /**
     * Built through Kodein on first access, passing the metadata as the argument. The metadata
     * must already be an OcellusMetadata when the wrapper is first used, or the cast throws.
     */
    private val ocellusSdkWrapper by lazy { di.direct.instance<OcellusMetadata, OcellusSdkWrapperImpl>(arg = metadata as OcellusMetadata) }

    /**
     * Starts as Loading. A pause seen before any play moves it to AutoPaused, and the first play
     * moves it to Loaded, where it stays.
     */
    private var loadingState = LoadingState.Loading
    /**
     * Set while an ad is playing, so auto-pause and resume during an ad do not change
     * isWaitingForUserInput.
     */
    private var isInsideAdBreak = false
    /**
     * Sends an event only on a real change. Setting true twice in a row logs
     * waitingForUserInputEvent once.
     */
    var isWaitingForUserInput by Delegates.observable(false) { _, oldValue, newValue ->
        if (newValue == oldValue) return@observable

        if (newValue) {
            ocellusSdkWrapper.logEvent { waitingForUserInputEvent() }
        } else {
            ocellusSdkWrapper.logEvent { userInputNotWaitingEvent() }
        }
    }

    /**
     * The content id last reported, kept so sessionDidRetry can tell whether a retry changed the
     * content.
     */
    private var contentId: String? = null
    /**
     * Pairs each run of buffering callbacks with a single rebuffering-end event.
     */
    private var isRebuffering = false
    /**
     * Non-null exactly while position reporting is active.
     */
    private var tickerChannel: ReceiveChannel<Unit>? = null

    override fun name() = AddonName.Ocellus.instanceName
    /**
     * Returns true for every asset type except Download.
     */
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        options: CommonSessionOptions?,
        metadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    ): Boolean = sessionItem.assetType != CommonPlaybackType.Download

    override fun sessionWillStart(metadata: AssetMetadata?) {
        Log.d(TAG, "sessionWillStart enter")
        // Uses the addon's own metadata, not the AssetMetadata parameter.
        ocellusSdkWrapper.initializeSession(metadata = this.metadata as OcellusMetadata)
        Log.d(TAG, "sessionWillStart exit")
    }

    override fun sessionDidStart(playoutResponseData: CommonPlayoutResponseData, metadata: AssetMetadata?) {
        Log.d(TAG, "sessionDidStart enter")
        // Stored before any retry can happen, so the first retry compares against the id the
        // session started with.
        contentId = (this.metadata as OcellusMetadata).contentId

        ocellusSdkWrapper.sessionDidStart(metadata = this.metadata as OcellusMetadata)
        ocellusSdkWrapper.logEvent { EventType(CdnChanged((this.metadata as OcellusMetadata).cdnName, (this.metadata as OcellusMetadata).contentStreamUrl)) }
        // Play carries the start position, or 0 when it is null.
        ocellusSdkWrapper.logEvent { EventType(Play((this.metadata as OcellusMetadata).startPosition.toULongOrZero())) }
        Log.d(TAG, "sessionDidStart exit")
    }

    override fun onSessionKilled() {
        Log.d(TAG, "onSessionKilled enter")
        ocellusSdkWrapper.endSession()
        Log.d(TAG, "onSessionKilled exit")
    }

    override fun onSessionErrored() {
        Log.d(TAG, "onSessionErrored enter")
        ocellusSdkWrapper.endSession()
        Log.d(TAG, "onSessionErrored exit")
    }

    override fun onSessionEndAfterContentFinished() {
        Log.d(TAG, "onSessionEndAfterContentFinished enter")
        // The content-finished event is logged before endSession is called.
        ocellusSdkWrapper.logEvent { sessionEndAfterContentFinishedEvent() }
        ocellusSdkWrapper.endSession()
        Log.d(TAG, "onSessionEndAfterContentFinished exit")
    }

    override fun updateAssetMetadata(metadata: AssetMetadata?) {
        Log.d(TAG, "updateAssetMetadata enter")
        ocellusSdkWrapper.updateAsset(metadata = this.metadata as OcellusMetadata)
        Log.d(TAG, "updateAssetMetadata exit")
    }

    override fun userInputWaitStarted() {
        Log.d(TAG, "userInputWaitStarted enter")
        isWaitingForUserInput = true
        Log.d(TAG, "userInputWaitStarted exit")
    }

    override fun userInputWaitEnded() {
        Log.d(TAG, "userInputWaitEnded enter")
        isWaitingForUserInput = false
        Log.d(TAG, "userInputWaitEnded exit")
    }

    override fun nativePlayerWillPlay() {
        Log.d(TAG, "nativePlayerWillPlay enter")
        // A play ends any rebuffering run first, so rebufferingEndEvent comes before Playing.
        reportRebufferingEndIfNeeded()
        if (loadingState != LoadingState.Loaded) {
            // Example: pause before the first play (AutoPaused, waiting set true), then play
            // outside an ad. Waiting flips to false, userInputNotWaitingEvent is logged, and the
            // state becomes Loaded. Later plays skip this block.
            if (loadingState == LoadingState.AutoPaused && !isInsideAdBreak) isWaitingForUserInput = false
            loadingState = LoadingState.Loaded
        }
        ocellusSdkWrapper.logEvent { EventType(Playing((this.metadata as OcellusMetadata).currentPositionMs.toULongOrZero())) }
        // Safe to call on every play, because an existing ticker is reused.
        startReportingPlayerPosition()
        Log.d(TAG, "nativePlayerWillPlay exit")
    }

    override fun nativePlayerWillPause() {
        Log.d(TAG, "nativePlayerWillPause enter")
        reportRebufferingEndIfNeeded()
        // Only a pause while still Loading counts as an auto-pause. Pauses after the first play
        // only log nativePlayerWillPauseEvent and leave the position ticker running.
        if (loadingState == LoadingState.Loading) {
            if (!isInsideAdBreak) {
                isWaitingForUserInput = true
            }
            loadingState = LoadingState.AutoPaused
        }
        ocellusSdkWrapper.logEvent { nativePlayerWillPauseEvent() }
        Log.d(TAG, "nativePlayerWillPause exit")
    }

    override fun nativePlayerWillStop() {
        // Stopping the player is the only path shown that stops the position ticker.
        stopReportingPlayerPosition()
    }

    override fun nativePlayerIsBuffering() {
        Log.d(TAG, "nativePlayerIsBuffering enter")
        // Only the first buffering callback of a run is logged. Later ones are ignored until a
        // play, pause or error clears the flag.
        if (!isRebuffering) {
            isRebuffering = true
            // The position is the current position if known, otherwise the start position,
            // otherwise 0.
            val position = ((this.metadata as OcellusMetadata).currentPositionMs ?: (this.metadata as OcellusMetadata).startPosition).toULongOrZero()
            ocellusSdkWrapper.logEvent { nativePlayerIsBufferingEvent(position = position) }
        }
        Log.d(TAG, "nativePlayerIsBuffering exit")
    }

    override fun nativePlayerWillSeek(positionInMs: Long) {
        Log.d(TAG, "nativePlayerWillSeek enter")
        ocellusSdkWrapper.logEvent { EventType(SeekStarted(positionInMs.toULongOrZero())) }
        Log.d(TAG, "nativePlayerWillSeek exit")
    }

    override fun nativePlayerDidSeek(positionInMs: Long) {
        Log.d(TAG, "nativePlayerDidSeek enter")
        ocellusSdkWrapper.logEvent { nativePlayerDidSeekEvent(positionInMs = positionInMs) }
        Log.d(TAG, "nativePlayerDidSeek exit")
    }

    override fun nativePlayerDidSetAudioTrack(audioTrack: CommonTrackMetadata) {
        Log.d(TAG, "nativePlayerDidSetAudioTrack enter ($audioTrack)")
        // Track metadata that is not audio-specific is ignored.
        if (audioTrack is CommonAudioTrackMetadata) {
            ocellusSdkWrapper.logEvent { audioTrackEvent(audioTrack = audioTrack) }
        }
        Log.d(TAG, "nativePlayerDidSetAudioTrack exit")
    }

    override fun nativePlayerDidSetTextTrack(metadata: CommonTrackMetadata?) {
        Log.d(TAG, "nativePlayerDidSetTextTrack enter ($metadata)")
        // Null or non-text track metadata sends nothing.
        if (metadata is CommonTextTrackMetadata) {
            ocellusSdkWrapper.logEvent { textTrackEvent(metadata) }
        }
        Log.d(TAG, "nativePlayerDidSetTextTrack exit")
    }

    private fun startReportingPlayerPosition() {
        // Guards against starting a second ticker while one is active.
        if (tickerChannel == null) {
            // Initial delay defaults to the period, so the first report comes after one interval
            val channel = ticker(
                delayMillis = 10_000L,
                context = asyncCoroutineScope.coroutineContext,
                mode = TickerMode.FIXED_PERIOD
            )
            tickerChannel = channel
            asyncCoroutineScope.launch {
                // The loop ends when stopReportingPlayerPosition cancels the channel.
                for (ignored in channel) {
                    // The position event is built from the addon itself, so it reads the metadata
                    // current at each tick.
                    ocellusSdkWrapper.logEvent { playerPositionEvent(addon = this@OcellusAddon) }
                }
            }
        }
    }

    private fun stopReportingPlayerPosition() {
        // Cancelling the channel ends the for loop in the launched coroutine, and clearing the
        // field lets the next play start a new ticker.
        tickerChannel?.cancel()
        tickerChannel = null
    }

    override fun bitrateChanged(bitrate: Int) {
        Log.d(TAG, "bitrateChanged enter ($bitrate)")
        ocellusSdkWrapper.logEvent { bitrateChangedEvent(bitrate = bitrate) }
        Log.d(TAG, "bitrateChanged exit")
    }

    override fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        metadata: AssetMetadata?,
        mode: RetryMode
    ) {
        Log.d(TAG, "sessionDidRetry enter")
        // Example: the session started with id A and a retry brings B. ContentChanged is sent for
        // B and contentId becomes B. A later retry still on B sends only CdnChanged.
        if (contentId != (this.metadata as OcellusMetadata).contentId) {
            ocellusSdkWrapper.logEvent {
                EventType(
                    ContentChanged(
                        (this.metadata as OcellusMetadata).colorSpace,
                        (this.metadata as OcellusMetadata).contentId ?: (this.metadata as OcellusMetadata).sessionIdentifier,
                        (this.metadata as OcellusMetadata).deliveryMethod,
                        (this.metadata as OcellusMetadata).getDrm(),
                        (this.metadata as OcellusMetadata).playlistName,
                        (this.metadata as OcellusMetadata).playlistClipPosition,
                    )
                )
            }
            contentId = (this.metadata as OcellusMetadata).contentId
        }
        // CdnChanged is sent on every retry, whether or not the content changed.
        ocellusSdkWrapper.logEvent { EventType(CdnChanged((this.metadata as OcellusMetadata).cdnName, (this.metadata as OcellusMetadata).contentStreamUrl)) }
        Log.d(TAG, "sessionDidRetry exit")
    }

    override fun onCdnSwitched(failoverUrl: String, failoverCdn: String, error: CommonPlayerError) {
        Log.d(TAG, "onCdnSwitched enter")
        ocellusSdkWrapper.logEvent { EventType(CdnChanged((this.metadata as OcellusMetadata).cdnName, (this.metadata as OcellusMetadata).contentStreamUrl)) }
        // DAISessionError is sent here only when the metadata's failover reason equals
        // FAILOVER_REASON_UNKNOWN.
        if ((this.metadata as OcellusMetadata).addonErrorAdsFailoverReason == DAISessionError.FailoverReason.FAILOVER_REASON_UNKNOWN) {
            ocellusSdkWrapper.logEvent { EventType(DAISessionError((this.metadata as OcellusMetadata).addonErrorAdsFailoverReason)) }
        }
        Log.d(TAG, "onCdnSwitched exit")
    }

    override fun nativePlayerDidError(error: CommonPlayerError) {
        // An error closes an open rebuffering run before the error event is sent.
        reportRebufferingEndIfNeeded()
        ocellusSdkWrapper.logEvent { error.toEventType() }
    }

    override fun onAddonError(error: AddonError) {
        ocellusSdkWrapper.logEvent { EventType(DAISessionError((this.metadata as OcellusMetadata).addonErrorAdsFailoverReason)) }
    }

    private fun reportRebufferingEndIfNeeded() {
        if (isRebuffering) {
            isRebuffering = false
            ocellusSdkWrapper.logEvent { rebufferingEndEvent() }
        }
    }

    /**
     * Example: code "E1" with a null message gives "E1". With message "timeout" it gives "E1 -
     * timeout".
     */
    private fun CommonPlayerError.toErrorMsg(): String = if (message == null) code else "$code - $message"
    private fun CommonPlayerError.toEventType(): EventType =
        EventType(ErrorEvent(isFatal, code, this.toErrorMsg()))

    /**
     * Null maps to 0 (ULong.MIN_VALUE). A negative value is reinterpreted bit for bit by toULong,
     * so -1 becomes 18446744073709551615.
     */
    private fun Long?.toULongOrZero(): ULong {
        if (this == null) return ULong.MIN_VALUE
        return toULong()
    }

    override fun onReportAdStarted(adData: AdData, adBreak: AdBreakData) {
        // Marks the ad break so loading-state changes do not touch the waiting-for-input flag
        // until onAdEnded.
        isInsideAdBreak = true
        // The ad-start payload comes ready-made from the metadata.
        ocellusSdkWrapper.logEvent { EventType((this.metadata as OcellusMetadata).getAdStarted()) }
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        isInsideAdBreak = false
        ocellusSdkWrapper.logEvent { adEndedEvent() }
    }

    override fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {
        ocellusSdkWrapper.logEvent { adSkippedEvent() }
    }

    override fun onAdError(error: CommonPlayerError, data: AdData?, adBreak: AdBreakData) {
        ocellusSdkWrapper.logEvent { adErrorEvent() }
    }

    /**
     * Tracks the first pause and play of a session, used to detect an auto-pause that waits for
     * user input.
     */
    private enum class LoadingState { Loading, AutoPaused, Loaded }

    companion object {
        private val TAG = OcellusAddon::class.java.simpleName
        /**
         * Read once, when the companion object is initialised.
         */
        val OCELLUS_SDK_VERSION = getVersion()
    }
}
