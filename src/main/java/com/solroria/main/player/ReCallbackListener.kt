/*
 * Turns player callbacks into redux actions on ReStore, events on OutboundBus, and calls to the
 * QoS listener and the video-view delegate, with most callbacks doing several of these at once. As
 * a store subscriber, it caches the latest player state and resolved ad cues from newState, and
 * every ad callback looks its break up in that cache. Some state carries from one callback to the
 * next: the INITIALIZING timestamp feeds the startup time in renderedFirstFrame, and the reason
 * from seekStartedReason is reported by the following seekStarted.
 */
package com.solroria.main.player

import com.solroria.adinsertion.PlayerCallbackListener
import com.solroria.adinsertion.PlayerStatus
import com.solroria.adinsertion.SeekingReason
import com.solroria.adinsertion.exoplayer.model.SeekableRange
import com.solroria.adinsertion.models.MediaOption
import com.solroria.adinsertion.qos.QosPanel
import com.solroria.common.time.CurrentContentTime
import com.solroria.common.time.MilliSeconds
import com.solroria.common.time.ReTime
import com.solroria.main.OutboundBus
import com.solroria.main.ads.adapters.VideoViewManagerDelegate
import com.solroria.main.ads.models.ResolvedAdCue
import com.solroria.main.events.AdBreakCompleteEvent
import com.solroria.main.events.AdBreakStartedEvent
import com.solroria.main.events.AdClickedEvent
import com.solroria.main.events.AdCompletedEvent
import com.solroria.main.events.AdErrorEvent
import com.solroria.main.events.AdStartedEvent
import com.solroria.main.events.CurrentTimeEvent
import com.solroria.main.events.PlaybackStateChangedEvent
import com.solroria.main.events.PlayerClosedEvent
import com.solroria.main.events.PlayerErrorEvent
import com.solroria.main.events.PlayerStatusEvent
import com.solroria.main.events.SeekEnd
import com.solroria.main.events.SeekEvent
import com.solroria.main.events.SeekableRangeChangedEvent
import com.solroria.main.events.StalledEvent
import com.solroria.main.qos.QosListener
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.actions.ActiveAudioLanguageUpdatedAction
import com.solroria.main.redux.actions.ActiveClosedCaptionLanguageAction
import com.solroria.main.redux.actions.AdBreakIdUpdatedAction
import com.solroria.main.redux.actions.AdClickedAction
import com.solroria.main.redux.actions.AdCueFinishedAction
import com.solroria.main.redux.actions.AdCueStartedAction
import com.solroria.main.redux.actions.AdErrorUpdatedAction
import com.solroria.main.redux.actions.AdIdUpdatedAction
import com.solroria.main.redux.actions.AvailableAudioLanguagesUpdatedAction
import com.solroria.main.redux.actions.AvailableClosedCaptionLanguagesUpdatedAction
import com.solroria.main.redux.actions.BufferCountUpdatedAction
import com.solroria.main.redux.actions.BufferUpdatedAction
import com.solroria.main.redux.actions.BufferingUpdatedAction
import com.solroria.main.redux.actions.CurrentTimeUpdatedAction
import com.solroria.main.redux.actions.DroppedFramesUpdatedAction
import com.solroria.main.redux.actions.DurationUpdatedAction
import com.solroria.main.redux.actions.FramerateUpdatedAction
import com.solroria.main.redux.actions.FullscreenUpdatedAction
import com.solroria.main.redux.actions.MasterPlaylistUrlUpdatedAction
import com.solroria.main.redux.actions.MediaPlaylistUrlUpdatedAction
import com.solroria.main.redux.actions.PlayerDimensionsUpdatedAction
import com.solroria.main.redux.actions.PlayerStatusUpdatedAction
import com.solroria.main.redux.actions.QosPanelToggledAction
import com.solroria.main.redux.actions.RestartPlayerAction
import com.solroria.main.redux.actions.SeekableRangeUpdatedAction
import com.solroria.main.redux.actions.StartupTimeUpdatedAction
import com.solroria.main.redux.actions.VolumeUpdatedAction
import com.solroria.main.redux.state.AppState
import com.solroria.main.redux.state.PlayerState
import com.solroria.videoadvertising.vast.constants.VastErrorCode

import org.rekotlin.StoreSubscriber

/**
 * Takes the delegate that pauses, resumes and begins ad tracking on the video view, and the QoS
 * listener that receives timing, bitrate, ad and error data.
 */
class ReCallbackListener(
    private val videoViewManagerDelegate: VideoViewManagerDelegate,
    private val qosListener: QosListener
) : PlayerCallbackListener, StoreSubscriber<AppState> {

    /**
     * Latest player slice pushed by the store, or null until the first push; only bufferingChange
     * reads it, to get the current buffer count.
     */
    private var currentPlayerState: PlayerState? = null
    /**
     * While this is null, or holds no cue with a matching id, the ad callbacks stop after their
     * unconditional dispatches and post no events.
     */
    private var resolvedAdCues: List<ResolvedAdCue>? = null
    /**
     * Derived as the inverse of isLive and passed into the ad break started and completed events;
     * stays false until player state arrives.
     */
    private var isVod: Boolean = false
    /**
     * Wall-clock milliseconds recorded on INITIALIZING; if that status never arrives, it stays 0,
     * and renderedFirstFrame then reports the raw current clock value as the startup time.
     */
    private var initializingTime: Long = 0
    private var qosPanel: QosPanel? = null

    /**
     * The reason is not reset after a seek, so it applies to every later SeekEvent until
     * seekStartedReason changes it.
     */
    private var seekingReason: SeekingReason = SeekingReason.USER_INITIATED

    // Subscribe only after all fields are initialized, since the store may push state immediately
    init {
        ReStore.getStore().subscribe(this)
    }

    /**
     * Only non-null slices overwrite the cache, so a state without a player or ad slice keeps the
     * previously cached values.
     */
    override fun newState(state: AppState) {
        state.playerState?.also { playerState ->
            currentPlayerState = playerState
            isVod = !playerState.isLive
        }
        state.adState?.also { adState ->
            resolvedAdCues = adState.resolvedAdCues
        }
    }

    /**
     * The panel goes to the QoS listener first and is then kept here.
     */
    override fun initializeQosPanel(qos: QosPanel) {
        qosListener.initializeQosPanel(qos)
        qosPanel = qos
    }

    /**
     * The listener changes panel visibility before the store records the new flag.
     */
    override fun toggleQosPanel(show: Boolean) {
        if(show) {
            qosListener.showPanel()
        } else {
            qosListener.hidePanel()
        }
        ReStore.dispatchMain(QosPanelToggledAction(show))
    }

    /**
     * The store is always updated before any event is posted, and every branch posts a
     * PlayerStatusEvent; the branches differ only in the extra events they send.
     */
    override fun statusChange(status: PlayerStatus) {
        ReStore.dispatchMain(PlayerStatusUpdatedAction(status))

        when (status) {
            is PlayerStatus.INITIALIZING -> {
                // Marks the start of the startup-time measurement finished by renderedFirstFrame.
                initializingTime = System.currentTimeMillis()

                OutboundBus.post(PlayerStatusEvent.create(status.value))
            }

            is PlayerStatus.READY -> {
                OutboundBus.post(PlayerStatusEvent.create(status.value))
                OutboundBus.post(
                    PlaybackStateChangedEvent.createSuccessEvent(status.code)
                )
            }

            is PlayerStatus.COMPLETE -> {
                OutboundBus.post(PlayerStatusEvent.create(status.value))
                OutboundBus.post(
                    PlaybackStateChangedEvent.createSuccessEvent(status.code)
                )
            }

            is PlayerStatus.IDLE -> {
                OutboundBus.post(PlayerStatusEvent.create(status.value))
                OutboundBus.post(
                    PlaybackStateChangedEvent.createSuccessEvent(status.code)
                )
            }

            is PlayerStatus.BUFFERING -> {
                OutboundBus.post(PlayerStatusEvent.create(status.value))
                OutboundBus.post(
                    PlaybackStateChangedEvent.createSuccessEvent(status.code)
                )
            }

            is PlayerStatus.ERRORED -> {
                OutboundBus.post(PlayerStatusEvent.create(status.value))
                // The error's enum name is embedded in the message, for example a name X gives
                // "Player error: X".
                OutboundBus.post(PlayerErrorEvent.newInstance("Player error: ${status.error.name}"))
            }

            // Player has been closed
            is PlayerStatus.TERMINATED -> {
                OutboundBus.post(PlayerStatusEvent.create(status.value))
                OutboundBus.post(PlayerClosedEvent())
            }

            // Fatal error: report it and signal that playback has ended
            is PlayerStatus.FATALLY_ERRORED -> {
                // Unlike ERRORED, the error event is posted before the status event, and the
                // playback event carries ENDED rather than the status code.
                OutboundBus.post(PlayerErrorEvent.newInstance("Player error: ${status.error.name}"))
                OutboundBus.post(PlayerStatusEvent.create(status.value))
                OutboundBus.post(
                    PlaybackStateChangedEvent.createSuccessEvent(
                        PlaybackStateChangedEvent.ENDED
                    )
                )
            }

            else -> {
                // Any other status gets only the status event, with no playback-state event.
                OutboundBus.post(PlayerStatusEvent.create(status.value))
            }
        }
    }

    override fun seekableRangeChange(seekableRange: SeekableRange) {
        ReStore.dispatchMain(SeekableRangeUpdatedAction(seekableRange))

        OutboundBus.post(SeekableRangeChangedEvent.createChangedEvent(seekableRange))
    }

    override fun fullscreenChange(fullscreen: Boolean) {
        ReStore.dispatchMain(FullscreenUpdatedAction(fullscreen))
    }

    override fun masterPlaylistUrlChange(url: String) {
        ReStore.dispatchMain(MasterPlaylistUrlUpdatedAction(url))
    }

    override fun mediaPlaylistUrlChange(url: String) {
        ReStore.dispatchMain(MediaPlaylistUrlUpdatedAction(url))
    }

    override fun timeChange(currentTime: ReTime, prevTime: ReTime) {
        // Previous and current times are converted to decimal seconds, and the current value is
        // passed twice; for example, prev 9.5 s and current 10.0 s give (9.5, 10.0, 10.0).
        val time = CurrentContentTime(
            prevTime.convertToDecimalSeconds(),
            currentTime.convertToDecimalSeconds(),
            currentTime.convertToDecimalSeconds()
        )
        ReStore.dispatchMain(CurrentTimeUpdatedAction(currentTime))
        OutboundBus.post(CurrentTimeEvent.create(time))

        qosListener.onCurrentTimeChanged(currentTime)
    }

    override fun seekStarted(time: ReTime) {
        // The delegate is told about the seek before the event goes out; the event carries the
        // target in seconds and the last stored reason.
        videoViewManagerDelegate.seekStarted()

        OutboundBus.getOutboundBus().post(
            SeekEvent.createSuccessEvent(time.asSeconds(), seekingReason)
        )
    }

    override fun seekStartedReason(seekingReason: SeekingReason) {
        // Only affects the SeekEvent if it is called before the matching seekStarted.
        this.seekingReason = seekingReason
    }

    override fun seekCompleted(time: ReTime) {
        // The delegate receives the landing time before SeekEnd is posted.
        videoViewManagerDelegate.seekComplete(time)

        OutboundBus.getOutboundBus().post(SeekEnd())
    }

    override fun bitrateChange(bitrate: Int) {
        qosListener.onBitrateChanged(bitrate)
    }

    override fun volumeChange(volume: Float) {
        ReStore.dispatchMain(VolumeUpdatedAction(volume))
    }

    override fun droppedFramesChange(droppedFrames: Int) {
        ReStore.dispatchMain(DroppedFramesUpdatedAction(droppedFrames))
    }

    override fun framerateChange(framerate: Float) {
        ReStore.dispatchMain(FramerateUpdatedAction(framerate))
    }

    override fun bufferingChange(isBuffering: Boolean) {
        // The count is read from the cached state and only increases when buffering begins; for
        // example, a cached count of 3 with isBuffering true dispatches 4, and with false it
        // dispatches nothing.
        var bufferCount = currentPlayerState?.bufferCount ?: 0
        ReStore.dispatchMain(BufferingUpdatedAction(isBuffering))
        if (isBuffering) {
            ReStore.dispatchMain(BufferCountUpdatedAction(++bufferCount))
        }
    }

    override fun bufferChange(buffer: ReTime) {
        // The store keeps the buffer length in milliseconds rather than as a ReTime.
        ReStore.dispatchMain(BufferUpdatedAction(buffer.asMilliSeconds()))
    }

    override fun durationChange(duration: ReTime) {
        ReStore.dispatchMain(DurationUpdatedAction(duration))
        qosListener.onDurationChanged(duration)
    }

    override fun renderedFirstFrame() {
        // For example, INITIALIZING at 1000 ms and the first frame at 3500 ms give a startup time
        // of 2500 ms, which goes to both the store and QoS.
        val startupTime = System.currentTimeMillis() - initializingTime
        ReStore.dispatchMain(StartupTimeUpdatedAction(startupTime))
        qosListener.onStartTimeUpdated(MilliSeconds(startupTime))
    }

    override fun availableAudioLanguagesChange(options: List<MediaOption>) {
        ReStore.dispatchMain(AvailableAudioLanguagesUpdatedAction(options))
    }

    override fun audioLanguageChange(media: MediaOption) {
        ReStore.dispatchMain(ActiveAudioLanguageUpdatedAction(media))
    }

    override fun availableClosedCaptionLanguagesChange(options: List<MediaOption>) {
        ReStore.dispatchMain(AvailableClosedCaptionLanguagesUpdatedAction(options))
    }

    override fun closedCaptionLanguageChange(media: MediaOption?) {
        ReStore.dispatchMain(ActiveClosedCaptionLanguageAction(media))
    }

    override fun videoSizeChange(width: Int, height: Int) {
        ReStore.dispatchMain(PlayerDimensionsUpdatedAction(width, height))
    }

    override fun stallDetected() {
        OutboundBus.getOutboundBus().post(StalledEvent())
    }

    override fun restartPlayer() {
        ReStore.dispatchMain(RestartPlayerAction(true))
    }

    /**
     * AD EVENTS
     */
    override fun adBreakStarted(breakId: String) {
        // breakCount is the total number of resolved cues, not the number of ads in this break;
        // the method has no effect if the cue is not found.
        val adCue = resolvedAdCues?.firstOrNull { cue -> cue.id == breakId } ?: return
        val breakCount = resolvedAdCues?.size ?: return

        // Tracking is paused before the event and store updates so that ad playback is kept out of
        // it.
        videoViewManagerDelegate.pauseTracking()
        val adBreakStartedEvent = AdBreakStartedEvent(adCue, isVod, breakCount)
        OutboundBus.getOutboundBus().post(adBreakStartedEvent)
        ReStore.dispatchMain(AdCueStartedAction(adCue))
        ReStore.dispatchMain(AdBreakIdUpdatedAction(breakId))
        // QoS hears about the break only when the cue has an ads list, and gets that list's size,
        // the total break count and the event's sequence.
        adCue.adsInBreak?.apply {
            qosListener.onAdBreakStartedEvent(size, breakCount, adBreakStartedEvent.sequence)
        }
    }

    override fun adBreakCompleted(breakId: String, preroll: Boolean) {
        // These three clears run before the lookup, so they happen even when no cue matches.
        ReStore.dispatchMain(AdBreakIdUpdatedAction(null))
        ReStore.dispatchMain(AdCueFinishedAction())
        ReStore.dispatchMain(AdIdUpdatedAction(null))

        // For a preroll, the first cue flagged as preroll is taken whatever breakId says;
        // otherwise the match is by id.
        val adCue = resolvedAdCues?.firstOrNull { cue ->
            if (preroll) {
                cue.preroll
            } else {
                cue.id == breakId
            }
        } ?: return

        // Tracking begins with the preroll cue, then resumes for every completed break.
        if (adCue.preroll) {
            videoViewManagerDelegate.beginTracking(adCue)
        }
        videoViewManagerDelegate.resumeTracking()

        OutboundBus.getOutboundBus().post(AdBreakCompleteEvent(adCue, isVod))

        qosListener.onAdBreakCompleteEvent()
    }

    override fun adStarted(breakId: String, id: String) {
        // The current ad id is set and any earlier ad error is cleared, even if the lookups below
        // fail.
        ReStore.dispatchMain(AdIdUpdatedAction(id))
        ReStore.dispatchMain(AdErrorUpdatedAction(null))

        val adCue = resolvedAdCues?.firstOrNull { cue -> cue.id == breakId }
        // The event is posted only if the ad, its duration and its media file URL are all found;
        // any missing one ends the method.
        val ad = adCue?.getAd(id) ?: return
        val adDuration = adCue.getAdDuration(id) ?: return
        val mediaFileUrl = adCue.getMediaFileUrl(id) ?: return

        // The wrapper list holds either zero elements or the ad's single wrapper.
        val wrapper = ad.wrapper
        val adStartedEvent = AdStartedEvent(
            ad,
            adDuration,
            if (wrapper != null) arrayOf(wrapper) else emptyArray(),
            mediaFileUrl
        )
        OutboundBus.getOutboundBus().post(adStartedEvent)

        // QoS is told only when the ad has a sequence number.
        ad.sequence?.also { sequence ->
            qosListener.onAdStartedEvent(sequence, mediaFileUrl)
        }
    }

    override fun adCompleted(breakId: String, id: String) {
        val adCue = resolvedAdCues?.firstOrNull { cue -> cue.id == breakId }
        // No store update is made here; only the completion event is posted when the ad is found.
        val ad = adCue?.getAd(id) ?: return

        val wrapper = ad.wrapper
        OutboundBus.getOutboundBus().post(
            AdCompletedEvent(ad, if (wrapper != null) arrayOf(wrapper) else emptyArray())
        )
    }

    override fun adClick(breakId: String, id: String) {
        // The click is recorded by ad id before the lookup, so it is stored even for an unknown
        // break.
        ReStore.dispatchMain(AdClickedAction(id))

        val adCue = resolvedAdCues?.firstOrNull { cue -> cue.id == breakId }
        val ad = adCue?.getAd(id) ?: return

        OutboundBus.getOutboundBus().post(
            AdClickedEvent(ad)
        )
    }

    override fun adError(breakId: String, id: String, error: String) {
        // Every ad error is recorded as GeneralLinearError whatever the error text says; the text
        // only goes into the posted event.
        ReStore.dispatchMain(AdErrorUpdatedAction(VastErrorCode.GeneralLinearError))

        val adCue = resolvedAdCues?.firstOrNull { cue -> cue.id == breakId }
        val ad = adCue?.getAd(id) ?: return

        OutboundBus.getOutboundBus().post(
            AdErrorEvent(ad, error)
        )

        // QoS receives the numeric code only after the ad is found and its event is posted.
        qosListener.onErrorCode(VastErrorCode.GeneralLinearError.code)
    }

    override fun discontinuityCount() {
        // Every reported discontinuity is passed straight to the QoS listener; nothing is kept
        // here.
        qosListener.onDiscontinuityCountedEvent()
    }
}
