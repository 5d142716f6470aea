/*
 * Tracks a playback session's current state and reports its status changes to a session listener
 * and an addon manager. States are switched through transitionTo, which stores the new state and
 * then activates it. notify sends each status to the listener and runs any entering actions
 * registered for that status. The FINISHED action sets a flag that the KILLED action reads later
 * to choose which end-of-session callback the addon manager gets. Startup events are logged to the
 * video startup timer and turned into addon milestones, while bookmark, buffering-timer and
 * position requests go to injected collaborators.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.addon.common.data.StartupMilestone
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.common.SessionStateCode
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.exception.OvpException
import com.sky.core.player.sdk.exception.PlaybackDrmError
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.exception.SessionError
import com.sky.core.player.sdk.log.Event
import com.sky.core.player.sdk.log.PlayerEngineEventType
import com.sky.core.player.sdk.log.RequestEventType
import com.sky.core.player.sdk.log.SessionEventType
import com.sky.core.player.sdk.log.VideoStartupTimer
import com.sky.core.player.sdk.sessionController.BufferingTimer
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.sessionController.SessionStatus
import com.sky.core.player.sdk.sessionController.fsm.action.Action
import com.sky.core.player.sdk.sessionController.fsm.action.ActionType
import com.sky.core.player.sdk.util.ThreadScope
import kotlin.properties.Delegates

/**
 * The constructor lambdas let states trigger session-level work, such as clearing the session,
 * bookmarking or reading the timeline, without a reference to the object that owns that work.
 */
internal class StateMachine(
    internal var sessionListener: SessionEventListener?,
    private val threadScope: ThreadScope,
    private val bufferingTimer: BufferingTimer?,
    private val bufferingTimerListener: BufferingTimer.Listener,
    private val setMidstreamBookmarkLambda: () -> Unit,
    private val addonManager: AddonManager,
    private val vstTimer: VideoStartupTimer,
    private val clearSessionLambda: () -> Unit,
    private val setEndOfStreamBookmarkLambda: () -> Unit,
    private val timelineCurrentPositionLambda: () -> Number,
    internal val bufferingAfterRetryLambda: () -> Unit,
    internal val handleLivePrerollItemErrorLambda: () -> Unit,
    internal val startCdnCappingService: () -> Unit
) {

    internal var sessionStateCode: SessionStateCode? = null

    /**
     * Built once with this machine, and the same instance is reused whenever initialState() runs.
     */
    private val initialState = StateWaitingForContent(machine = this)

    /**
     * The observer logs every assignment, even one that sets the state it already holds.
     */
    var currentState: State by Delegates.observable(
        initialState
    ) { _, oldState, newState ->
        CvLog.d("StateMachine") { "State changed from $oldState to $newState" }
    }
        /**
         * Only transitionTo assigns it, so every change is followed by becomeActive on the new
         * state.
         */
        private set

    internal var isFinished: Boolean = false

    internal var isRetrying = false

    internal var enteredPlayingState: Boolean = false
    /**
     * Written only inside the listener block posted by notify. It becomes true for REBUFFERING and
     * false for any other status.
     */
    private var isRebuffering: Boolean = false

    /**
     * Only addonManagerNativePlayerIsBuffering sets it to true. Error, pause and play reset it to
     * false.
     */
    private var isAddonManagerRebuffering: Boolean = false
    internal var lastKnownPlaybackPosition: Long? = null
    internal var pinAttempts: Int = 0
    internal var endOfEventReceived: Boolean = false

    /**
     * Each block receives the data argument passed to notify for that status.
     */
    private val actions = listOf(

        Action(ActionType.ENTERING, SessionStatus.KILLED) {
            addonManager.nativePlayerWillStop()
            clearSessionLambda.invoke()
            notifySessionEndToAddonManager()

        },
        Action(ActionType.ENTERING, SessionStatus.ERRORED) {
            // For ERRORED, notify must be given a SessionError as data. Any other value, including
            // null, makes this cast throw before any of the steps below run.
            addonManagerNativePlayerDidError(it as SessionError)
            notifyErrorToSessionListener(it)
            addonManager.nativePlayerWillStop()
            clearSessionLambda.invoke()
            addonManager.onSessionErrored()
        },
        Action(ActionType.ENTERING, SessionStatus.FINISHED) {
            // notifySessionEndToAddonManager reads this flag later, so FINISHED must be notified
            // before KILLED for the finished-content path to be taken.
            this.isFinished = true
        },
    )

    /**
     * Logs the session start before entering the first state, so startup timing begins ahead of
     * anything that state does.
     */
    fun initialState() {
        startupMilestone(Event.Session(SessionEventType.Started))
        transitionTo(initialState)
    }

    private fun executeEnteringActions(
        desiredStatus: SessionStatus,
        data: Any? = null
    ) {
        // A status with no registered action runs nothing, and duplicate matches would all run in
        // list order.
        val enteringActions = actions.filter { action ->
            action.status == desiredStatus && action.type == ActionType.ENTERING
        }
        if (enteringActions.isNotEmpty()) {
            enteringActions.forEach { action ->
                action.actionBlock(data)
            }
        }

    }


    private fun notifySessionEndToAddonManager() {
        addonManager.sessionWillEnd()
        // For example, FINISHED followed by KILLED leads to onSessionEndAfterContentFinished,
        // while KILLED on its own leads to onSessionKilled. Both cases call sessionWillEnd first.
        if (isFinished) {
            addonManager.onSessionEndAfterContentFinished()
        } else {
            addonManager.onSessionKilled()
        }
    }


    fun addonManagerNativePlayerDidError(playerError: SessionError) {
        // The addon manager receives the common error form, not the SDK's SessionError.
        val commonPlayerError = playerError.toCommonPlayerError()
        this.isAddonManagerRebuffering = false
        addonManager.nativePlayerDidError(commonPlayerError)
    }

    fun addonManagerNativePlayerIsBuffering() {
        isAddonManagerRebuffering = true
        addonManager.nativePlayerIsBuffering()
    }

    fun addonManagerNativePlayerWillPause() {
        isAddonManagerRebuffering = false
        addonManager.nativePlayerWillPause()
    }

    fun addonManagerNativePlayerWillPlay() {
        isAddonManagerRebuffering = false
        addonManager.nativePlayerWillPlay()
    }

    fun addonManagerStopWaitingForUserInput() {
        addonManager.userInputWaitEnded()
    }

    fun addonManagerWaitingForUserInput() {
        addonManager.userInputWaitStarted()
    }

    fun notify(
        status: SessionStatus,
        data: Any? = null
    ) {
        // The listener update goes through threadScope, while the entering actions below run
        // directly on the caller's thread. This means the actions do not wait for the listener
        // block to run.
        threadScope.postInMainThreadIfNeeded {
            this.isRebuffering = status == SessionStatus.REBUFFERING
            sessionListener?.sessionStatusChanged(status)
        }
        executeEnteringActions(status, data)
    }

    fun notifyErrorToSessionListener(error: SessionError) {
        // A SessionError that is none of these three types reaches no listener callback.
        when (error) {
            is PlayerError -> threadScope.postInMainThreadIfNeeded {
                sessionListener?.playbackError(error)
            }

            is PlaybackDrmError -> threadScope.postInMainThreadIfNeeded {
                sessionListener?.playbackDrmError(error)
            }

            is OvpException -> threadScope.postInMainThreadIfNeeded {
                sessionListener?.ovpError(error)
            }
        }
    }

    fun setEndOfStreamBookmark() {
        setEndOfStreamBookmarkLambda.invoke()
    }

    fun setMidstreamBookmark() {
        setMidstreamBookmarkLambda.invoke()
    }

    fun startTimer() {
        this.bufferingTimer?.start(bufferingTimerListener)
    }

    fun startupMilestone(event: Event) {
        // Every event is logged, including the ones that produce no milestone below.
        vstTimer.log(event)

        val milestone = when (event) {
            is Event.Session -> {
                when (event.sessionEvent) {
                    SessionEventType.Playing -> {
                        // Reaching Playing ends startup measurement. The gathered totals are sent
                        // to the addon manager inside the flush callback, and no milestone is
                        // produced.
                        vstTimer.flush {
                            addonManager.onSessionVideoStartUpTimeGathered(
                                vstTimer.getVstTotals().map { it.toVideoStartUpTime() }
                            )
                        }
                        null
                    }

                    else -> null
                }
            }

            is Event.Ads -> {
                when (event.adsRequestEventType) {
                    RequestEventType.Responded -> StartupMilestone.Ads
                    else -> null
                }
            }

            is Event.OVP -> {
                when (event.ovpRequest) {
                    RequestEventType.Responded -> StartupMilestone.PlayoutRequest
                    else -> null
                }
            }

            is Event.PEI -> {
                when (event.playerEngineEventType) {
                    PlayerEngineEventType.Created -> StartupMilestone.Player
                    else -> null
                }
            }

            is Event.DRM -> {
                when (event.drmStatus) {
                    RequestEventType.Responded -> StartupMilestone.DRM
                    else -> null
                }
            }

            is Event.Addon,
            is Event.Monitoring -> null
        }

        // Only events that mapped to a milestone, such as a Responded ads request, reach the addon
        // manager.
        milestone?.let {
            addonManager.onStartupMilestone(it)
        }
    }

    fun stopTimer() {
        bufferingTimer?.stop()
    }

    fun timelineCurrentPosition(): Int {
        // toInt drops any fraction, so a position of 12.9 becomes 12.
        return this.timelineCurrentPositionLambda.invoke().toInt()
    }

    fun transitionTo(newState: State) {
        // The state is assigned before becomeActive runs. If becomeActive calls transitionTo
        // itself, the later state replaces this one as currentState.
        this.currentState = newState
        this.currentState.becomeActive()
    }

    companion object
}
