/*
 * Listens to ExoPlayer events and a periodic stall check, and turns both into store actions and
 * outbound events. Player callbacks feed language, duration, buffer and status state into
 * PlayerStateStore. Track changes also call REPlayerDelegate when the user asked for an available
 * audio or caption language that differs from the selected one. A main-looper Runnable hands the
 * playback position to StallDetector every stallInterval, except while paused or during an ad
 * break as tracked from rxBus events. StallDetector answers through the StallDetectorListener
 * callbacks, which nudge, restart or fail the player. remove() stops the timer and the bus
 * subscriptions.
 */
package com.solroria.adinsertion.components

import android.os.Handler
import android.os.Looper

import com.google.android.reexoplayer2.ExoPlaybackException
import com.google.android.reexoplayer2.ExoPlayer
import com.google.android.reexoplayer2.Player
import com.google.android.reexoplayer2.source.TrackGroupArray
import com.google.android.reexoplayer2.trackselection.TrackSelectionArray
import com.solroria.adinsertion.events.AdBreakCompleteEvent
import com.solroria.adinsertion.events.AdBreakStartedEvent
import com.solroria.adinsertion.events.PlayEndEvent
import com.solroria.adinsertion.events.PlaybackStateChangedEvent
import com.solroria.adinsertion.events.PlayerErrorEvent
import com.solroria.adinsertion.events.PlayerStatus
import com.solroria.adinsertion.events.PlayerStatusEvent
import com.solroria.adinsertion.events.StalledEvent
import com.solroria.adinsertion.exoplayer.lang.AudioUtils
import com.solroria.adinsertion.exoplayer.lang.CaptionUtils
import com.solroria.adinsertion.store.PlayerStateStore
import com.solroria.adinsertion.store.actions.AdStateChangedAction
import com.solroria.adinsertion.store.actions.AudioLangAction
import com.solroria.adinsertion.store.actions.AvailableAudioLangPairsDefinedAction
import com.solroria.adinsertion.store.actions.AvailableCCLangPairsDefinedAction
import com.solroria.adinsertion.store.actions.CCLangAction
import com.solroria.adinsertion.store.actions.DurationDefinedAction
import com.solroria.adinsertion.store.actions.PlayerStatusUpdatedAction
import com.solroria.adinsertion.store.actions.RestartPlayerAction
import com.solroria.adinsertion.store.actions.SetCurrentBufferAction

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class REPlayerListener(private val store: PlayerStateStore,
                            private val exoPlayer: ExoPlayer,
                            private val rePlayerDelegate: REPlayerDelegate) : Player.EventListener, StallDetectorListener {
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private val stallHandler: Handler = Handler(Looper.getMainLooper())
    private val stallRecoveryHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Defaults used only when the store has no resource; otherwise the resource's own limits go to
     * StallDetector.
     */
    private val stallCountMax = 4
    private val fatalErrorRetryMax = 1
    /**
     * Delay between stall checks, taken from the store's resource if present, else 15000.
     */
    private var stallInterval: Long = if(store.once.resource != null) {
        store.once.resource.stallInterval
    } else {
        15000
    }
    /**
     * Built after stallInterval because Kotlin runs property initializers in declaration order; it
     * receives this listener as its callback target.
     */
    private val stallDetector: StallDetector = setStallDetector()
    private val stallChecker: Runnable
    /**
     * Volatile because the rxBus subscriptions write these flags on io-scheduler threads while the
     * stall checker reads them on the main thread.
     */
    @Volatile private var adActive = false
    @Volatile private var paused = false

    init {
        // Periodically checks for a stall while content is playing, then reschedules itself
        stallChecker = object : Runnable {
            override fun run() {
                Timber.i("StallDetector > expected Paused: %s", paused)
                if (!paused && !adActive) {
                    stallDetector.checkForStall(exoPlayer.currentPosition)
                }
                // Reschedules itself even when the check is skipped, so the loop runs until
                // remove() clears it.
                stallHandler.postDelayed(this, stallInterval)
            }
        }
        if(Looper.myLooper() == null) {
            Looper.prepare()
        }
        val adBreakStartedDisposable = store.rxBus.on(AdBreakStartedEvent::class.java, this)
                .observeOn(Schedulers.io())
                .subscribe{ adActive = true }
        val adBreakCompleteDisposable = store.rxBus.on(AdBreakCompleteEvent::class.java, this)
                .observeOn(Schedulers.io())
                .subscribe{ adActive = false }
        val playerStatusUpdateDisposable = store.rxBus.on(PlayerStatusEvent::class.java, this)
                .observeOn(Schedulers.io())
                .subscribe {
                    // Any status other than PAUSED or PLAYING leaves the flag as it was.
                    if (it.playerStatus == PlayerStatus.PAUSED) {
                        paused = true
                    } else if (it.playerStatus == PlayerStatus.PLAYING) {
                        paused = false
                    }
                }

        // Starts the first check at once on the main looper; later runs follow every
        // stallInterval.
        stallHandler.post(stallChecker)

        compositeDisposable.addAll(
                adBreakStartedDisposable,
                adBreakCompleteDisposable,
                playerStatusUpdateDisposable
        )
    }

    /**
     * Must be called when the listener is dropped: without it the main-looper handler keeps
     * posting stallChecker and the subscriptions stay live.
     */
    fun remove() {
        stallHandler.removeCallbacks(stallChecker)
        compositeDisposable.dispose()
    }

    private fun setStallDetector(): StallDetector {
        return if(store.once.resource != null) {
            StallDetector(this, store.once.resource.stallCountMax, store.once.resource.fatalErrorRetryMax)
        } else {
            StallDetector(this, stallCountMax, fatalErrorRetryMax)
        }
    }

    override fun onPlayerError(error: ExoPlaybackException?) {
        Timber.e(error, "Playback error occurred")
        // Forwards only the error's localized message to the outbound event stream.
        store.dispatchOutboundEvent(PlayerErrorEvent.newInstance(error!!.localizedMessage))
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
        // Without a parsed master playlist there are no manifest tags to derive languages from, so
        // nothing is dispatched.
        val masterPlaylist = store.once.masterPlaylist ?: return
        val manifestTags = masterPlaylist.tags
        val audioPairs = AudioUtils.getAudioLangPairs(manifestTags)
        val ccPairs = CaptionUtils.getCCLangPairs(manifestTags)

        store.dispatch(AvailableAudioLangPairsDefinedAction(audioPairs))
        store.dispatch(AvailableCCLangPairsDefinedAction(ccPairs))

        val onceState = store.once
        val userRequestedAudioLang = onceState.userRequestedAudioLang
        val userRequestedCCLang = onceState.userRequestedCCLang.get()

        // Each slot of the selection array is checked on its own; a slot can hold an audio format,
        // a cc: format or neither.
        trackSelections?.let {
            for (i in 0 until it.length) {
                val tracks = it[i]
                if (tracks?.selectedFormat?.sampleMimeType?.contains("audio") == true) {
                    val selectedLangCode = tracks?.selectedFormat?.language
                    // Asks the delegate to switch only if the user's choice differs from the
                    // selected track and is present in trackGroups; the store still records the
                    // language actually selected.
                    if (!userRequestedAudioLang.isNullOrBlank() && userRequestedAudioLang != selectedLangCode) {
                        if (AudioUtils.audioLangIsAvailable(userRequestedAudioLang, trackGroups))
                            rePlayerDelegate.audioLanguageSelected(userRequestedAudioLang)
                    }
                    if(!selectedLangCode.isNullOrBlank()) {
                        store.dispatch(AudioLangAction(selectedLangCode))
                    }
                }
                // Reset for each slot, so every slot without a cc: format reaches the check below.
                var isCCLanguageOverridden = false

                if (tracks?.selectedFormat?.id?.contains("cc:") == true) {
                    isCCLanguageOverridden = true
                    val selectedLangCode = tracks?.selectedFormat?.language
                    if(!userRequestedCCLang.isNullOrBlank()) {
                        if (!selectedLangCode.isNullOrBlank()) {
                            if(userRequestedCCLang != selectedLangCode) {
                                if (CaptionUtils.ccLangIsAvailable(userRequestedCCLang, trackGroups)) {
                                    rePlayerDelegate.ccLanguageSelected(userRequestedCCLang)
                                    store.dispatch(CCLangAction(selectedLangCode))
                                }
                            }
                        }
                    }
                    if(!selectedLangCode.isNullOrBlank()) {
                        store.dispatch(CCLangAction(selectedLangCode))
                    }
                }
                // For a slot that is not a caption track, the delegate is asked to apply the
                // user's caption language whenever it is available in trackGroups.
                if(!isCCLanguageOverridden && userRequestedCCLang != null) {
                    if (CaptionUtils.ccLangIsAvailable(userRequestedCCLang, trackGroups)) {
                        rePlayerDelegate.ccLanguageSelected(userRequestedCCLang)
                    }
                }
                val videoDurationMS = exoPlayer.duration
                // Integer division drops the fraction: 125700 ms becomes 125 s. This is dispatched
                // once per slot.
                val videoDurationSec = videoDurationMS / 1000
                store.dispatch(DurationDefinedAction(videoDurationSec))
            }
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Every state change is first recorded for ad tracking, whatever the state.
        store.dispatch(AdStateChangedAction(playWhenReady, playbackState))
        // Position minus buffered position, so for position 10000 and buffered 14000 the stored
        // value is -4000.
        val currentBufferAction = exoPlayer.currentPosition - exoPlayer.bufferedPosition

        store.dispatch(SetCurrentBufferAction(currentBufferAction))

        when (playbackState) {
            Player.STATE_IDLE -> {
                // IDLE only reports the raw playback state; the store's status is left unchanged.
                store.dispatchOutboundEvent(PlaybackStateChangedEvent.createSuccessEvent(Player.STATE_IDLE))
            }
            Player.STATE_BUFFERING -> {
                store.dispatch(PlayerStatusUpdatedAction(PlayerStatus.BUFFERING))
                store.dispatchOutboundEvent(PlayerStatusEvent.create(PlayerStatus.BUFFERING))
            }
            // READY is reported as PLAYING only when playWhenReady is set; a pause reports its own
            // status.
            Player.STATE_READY -> {
                if (playWhenReady) {
                    store.dispatch(PlayerStatusUpdatedAction(PlayerStatus.PLAYING))
                    store.dispatchOutboundEvent(PlayerStatusEvent.create(PlayerStatus.PLAYING))
                }
                store.dispatchOutboundEvent(PlaybackStateChangedEvent.createSuccessEvent(Player.STATE_READY))
            }
            Player.STATE_ENDED -> {
                // Completion reports the end of play, a COMPLETE status and the raw ENDED state,
                // in that order.
                store.dispatchOutboundEvent(PlayEndEvent.createEvent())
                store.dispatch(PlayerStatusUpdatedAction(PlayerStatus.COMPLETE))
                store.dispatchOutboundEvent(PlayerStatusEvent.create(PlayerStatus.COMPLETE))
                store.dispatchOutboundEvent(PlaybackStateChangedEvent.createSuccessEvent(Player.STATE_ENDED))
            }
        }
    }

    override fun onStallDetected() {
        store.dispatchOutboundEvent(StalledEvent())
        // Pauses, then resumes 100 ms later through the main-looper handler, as a light nudge
        // before any restart.
        exoPlayer.playWhenReady = false
        Timber.w("Player has stalled on playback")
        stallRecoveryHandler.postDelayed({ exoPlayer.playWhenReady = true }, 100)
    }

    override fun onRetryDetected(lastKnownPlaybackTime: Long) {
        Timber.e("Restarting Player Due to Playback Stall")
        // Asks the store to restart the player; the last known playback time is not passed on.
        store.dispatch(RestartPlayerAction(true))
    }

    override fun onFatalRetryDetected() {
        Timber.e("Exoplayer has fatally stalled")
        // Marks the player as fatally errored and reports ENDED, so observers see playback as
        // finished.
        store.dispatch(PlayerStatusUpdatedAction(PlayerStatus.FATALLYERRORED))
        store.dispatchOutboundEvent(PlayerStatusEvent.create(PlayerStatus.FATALLYERRORED))
        store.dispatchOutboundEvent(PlaybackStateChangedEvent.createSuccessEvent(Player.STATE_ENDED))
    }
}
