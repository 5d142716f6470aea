/*
 * Declares the seek operations a player engine drives: queuing seeks and running them one at a
 * time, turning player seek events into listener updates, seeking around ad breaks and seeking
 * past a skipped ad. Queue items pair a position in milliseconds with an exact-seek flag.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.seek

import com.comcast.helio.api.HelioVideoEngine
import com.comcast.helio.subscription.SeekEvent
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.sessionController.StateHistory
import com.sky.core.player.sdk.time.SeekableTimeRange

internal interface SeekController {

    /**
     * Target of the seek in flight; the implementation sets it when a seek is issued and clears it
     * to null once the player reports the seek processed.
     */
    val seekingToInMillis: Long?

    fun updateSeekQueueAndExecute(
        updateSeekQueue: List<Pair<Long, Boolean>>,
        seekAction: (Long?, Boolean) -> Unit,
    )

    /**
     * The polled queue item is consumed even when it is not run.
     */
    fun handleSeekAfterAdBreak(
        adBreak: AdBreakData?,
        seekAction: (Long?, Boolean) -> Unit,
    )

    fun handleSeekEvent(
        seekEvent: SeekEvent,
        stateHistory: StateHistory,
        lastKnownPlayState: PlayerState,
        adBreaks: List<AdBreakData>,
        eventConsumer: List<PlayerEngineItemListener>,
        lastKnownPlayheadReset: () -> Unit,
        lastKnownPlayStateCallback: (PlayerState) -> Unit,
        fireAdhocListenersAction: () -> Unit,
    )

    /**
     * The position is in main-content milliseconds, and the live implementation may move the
     * actual target off an ad break.
     */
    fun seekWithAdBreaks(
        player: HelioVideoEngine?,
        mainContentPositionInMillis: Long,
        exact: Boolean,
        adBreaks: List<AdBreakData>,
        currentSeekableTimeRange: SeekableTimeRange,
        lastKnownPlayStateCallback: (PlayerState) -> Unit,
        eventConsumer: List<PlayerEngineItemListener>,
    )

    fun skipAdSeek(
        player: HelioVideoEngine?,
        playerPositionInMillis: Long,
        listenerUpdateAction: () -> Unit,
    )

    /**
     * Removes and returns the head of the seek queue, or null when it is empty.
     */
    fun nextSeekQueueItem(): Pair<Long, Boolean>?
}
