/*
 * Shared seek logic for player engines: a replaceable queue of pending seeks, the target of the
 * seek in flight, and translation of player seek events into listener callbacks in main-content
 * time. Stitched player positions are converted through a small pool of reusable timelines that
 * subclasses also draw on. handleSeekEvent must see every event in order, because the faked
 * pause-or-play check compares each event with the one before.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.seek

import com.comcast.helio.api.HelioVideoEngine
import com.comcast.helio.subscription.SeekEvent
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.sessionController.StateHistory
import com.sky.core.player.sdk.shared.utils.StitchedTimeline
import com.sky.core.player.sdk.shared.utils.StitchedUtils
import org.kodein.di.DI
import org.kodein.di.instance
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.max

internal abstract class SeekControllerImpl(kodein: DI) : SeekController {

    private val tag = SeekControllerImpl::class.java.simpleName
    /**
     * Previous seek event, updated at the end of every handleSeekEvent call, even while loading.
     */
    private var lastKnownSeekEvent: SeekEvent? = null
    /**
     * Items are (position in milliseconds, exact) pairs, run one at a time.
     */
    private val seekQueue: Queue<Pair<Long, Boolean>> by kodein.instance<Queue<Pair<Long, Boolean>>>()
    override var seekingToInMillis: Long? = null

    // Pool of reusable timelines for position conversions
    protected val stitchedTimelinePool: Queue<StitchedTimeline> = ConcurrentLinkedQueue<StitchedTimeline>().apply {
        // Five timelines; each caller removes one and offers the conversion's result back, so the
        // count stays at five as long as every removal is matched by an offer.
        repeat(5) {
            this.offer(StitchedTimeline())
        }
    }

    /**
     * Restores the earlier state when a seek went nowhere. This applies when the previous event
     * was STARTED at the same playback position and the engine went from PAUSED or PLAYING into
     * SEEKING. Listeners and the callback then get that earlier state, e.g. PLAYING, instead of
     * staying in SEEKING.
     */
    private fun emitFakedPauseOrPlayingEventIfNeeded(
        seekEvent: SeekEvent,
        stateHistory: StateHistory,
        lastKnownPlayState: PlayerState,
        eventConsumer: List<PlayerEngineItemListener>,
        lastKnownPlayStateCallback: (PlayerState) -> Unit,
    ) {
        val wasPreviouslyInState = lastKnownSeekEvent?.state == SeekEvent.State.STARTED
        // Two missing event times compare equal, so null positions count as the same position.
        val isAtSamePosition = seekEvent.eventTime?.currentPlaybackPositionMs ==
            lastKnownSeekEvent?.eventTime?.currentPlaybackPositionMs
        val aBitOfASpeciallyCaseWhenPreviousEventWasSeeking =
            lastKnownPlayState == PlayerState.SEEKING &&
            (stateHistory.penultimate() == PlayerState.PAUSED || stateHistory.penultimate() == PlayerState.PLAYING)
        if (wasPreviouslyInState && isAtSamePosition && aBitOfASpeciallyCaseWhenPreviousEventWasSeeking) {
            stateHistory.penultimate()?.let {
                CvLog.d(tag) { "Emitting faked $it state after seek" }
                eventConsumer.forEach { listener ->
                    listener.playbackStateChanged(
                        playerState = it,
                    )
                }
                lastKnownPlayStateCallback.invoke(it)
            }
        }
    }

    /**
     * Polls the next queued seek when an ad break starts and runs it
     * unless it targets the start of that ad break.
     * */
    override fun handleSeekAfterAdBreak(
        adBreak: AdBreakData?,
        seekAction: (Long?, Boolean) -> Unit,
    ) {
        // A seek aimed exactly at the break's start is dropped, not requeued; with no ad break the
        // seek always runs.
        seekQueue.poll()?.let { (seekPosition, shouldSeekExact) ->
            if (adBreak == null || seekPosition != adBreak.startTime) {
                seekAction(seekPosition, shouldSeekExact)
            }
        }
    }

    override fun handleSeekEvent(
        seekEvent: SeekEvent,
        stateHistory: StateHistory,
        lastKnownPlayState: PlayerState,
        adBreaks: List<AdBreakData>,
        eventConsumer: List<PlayerEngineItemListener>,
        lastKnownPlayheadReset: () -> Unit,
        lastKnownPlayStateCallback: (PlayerState) -> Unit,
        fireAdhocListenersAction: () -> Unit,
    ) {
        // While loading no listener is told anything, but the event is still recorded below as the
        // last one seen.
        if (lastKnownPlayState != PlayerState.LOADING) {
            fireAdhocListenersAction()
            // Clamp to zero so the conversion never works on a negative stitched position
            val stitchedPositionMillis = max(0L, seekEvent.eventTime?.currentPlaybackPositionMs ?: 0L)
            val transform = StitchedUtils.convertStitchedToMainContentPositionMillis(
                out = stitchedTimelinePool.remove(),
                stitchedAds = adBreaks,
                stitchedPositionMillis = stitchedPositionMillis,
            )
            stitchedTimelinePool.offer(transform)
            // Negative main-content times are raised to 0 before they reach listeners.
            val maxMainContentPositionMillis = max(0L, transform.mainContentPlaybackTimeMS)
            when (seekEvent.state) {
                SeekEvent.State.PROCESSED -> {
                    // Clearing the target first means that listeners reacting to the faked state
                    // or to playerDidSeek already see no seek in flight.
                    seekingToInMillis = null
                    // Any restored state is emitted before playerDidSeek.
                    emitFakedPauseOrPlayingEventIfNeeded(
                        seekEvent = seekEvent,
                        stateHistory = stateHistory,
                        lastKnownPlayState = lastKnownPlayState,
                        eventConsumer = eventConsumer,
                        lastKnownPlayStateCallback = lastKnownPlayStateCallback,
                    )
                    eventConsumer.forEach { listener ->
                        val update = {
                            listener.playerDidSeek(
                                timeMs = maxMainContentPositionMillis,
                            )
                        }
                        update()
                    }
                }

                SeekEvent.State.STARTED -> {
                    // The last known playhead is reset before listeners hear that the seek
                    // started; they get both the main-content and the raw stitched start
                    // positions.
                    lastKnownPlayheadReset()
                    eventConsumer.forEach { listener ->
                        val update = {
                            listener.playbackSeekStarted(
                                fromMs = maxMainContentPositionMillis,
                                toMs = stitchedPositionMillis,
                            )
                        }
                        update()
                    }
                }

                else -> {}
            }
        }
        // Must run after the checks above, which compare against the previous event.
        lastKnownSeekEvent = seekEvent
    }

    fun internalSeek(
        player: HelioVideoEngine?,
        positionMillis: Long,
        fromUser: Boolean,
        eventConsumer: List<PlayerEngineItemListener>,
    ) {
        // Set before seekTo and before listeners get SEEKING; with a null player the target is
        // still recorded and listeners are still notified.
        seekingToInMillis = positionMillis
        player?.seekTo(positionMillis, fromUser)
        // Emit 'seeking' notification immediately after the value is recorded.
        eventConsumer.forEach { listener ->
            listener.playbackStateChanged(PlayerState.SEEKING)
        }
    }

    override fun updateSeekQueueAndExecute(
        updateSeekQueue: List<Pair<Long, Boolean>>,
        seekAction: (Long?, Boolean) -> Unit,
    ) {
        // Replaces any pending seeks rather than appending to them. The first new item runs now,
        // and the rest wait for nextSeekQueueItem or handleSeekAfterAdBreak; an empty list just
        // clears the queue.
        seekQueue.clear()
        seekQueue.addAll(updateSeekQueue)
        seekQueue.poll()?.let { (seekPosition, shouldSeekExact) ->
            seekAction(seekPosition, shouldSeekExact)
        }
    }

    override fun nextSeekQueueItem(): Pair<Long, Boolean>? = seekQueue.poll()

    /**
     * Skipping an ad is a plain seek on the player followed by the listener update action.
     * */
    override fun skipAdSeek(
        player: HelioVideoEngine?,
        playerPositionInMillis: Long,
        listenerUpdateAction: () -> Unit,
    ) {
        // With a null player no seek happens, but listenerUpdateAction still runs.
        player?.seekTo(playerPositionInMillis)
        listenerUpdateAction()
    }

    companion object
}
