/*
 * Drives StateMachine directly with the state calls the session controller makes, and checks the
 * statuses sent to the listener, the bookmarks, the add-on callbacks and how often the session is
 * cleared. Every call goes through machine.currentState, so each step acts on whatever state the
 * previous step left behind. Collaborator interfaces come from recorder, a dynamic proxy that logs
 * method names, and the thread scope uses Dispatchers.Unconfined so launched work starts on the
 * calling thread.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.log.VideoStartupTimer
import com.sky.core.player.sdk.sessionController.BufferingTimer
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.sessionController.SessionStatus
import com.sky.core.player.sdk.util.ThreadScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** The session status rules SessionControllerImpl runs: its state machine, driven as the controller drives it. */
@RunWith(RobolectricTestRunner::class)
class StateMachineTest {

    private val statuses = mutableListOf<SessionStatus>()
    private val errors = mutableListOf<PlayerError>()
    private val addonCalls = mutableListOf<String>()
    private val bookmarks = mutableListOf<String>()
    /**
     * Counts calls of clearSessionLambda; both tests expect exactly one.
     */
    private var cleared = 0

    /**
     * Each call on the proxy hands its method name to onCall, then returns false for methods that
     * return a primitive boolean and null for all others. The machine may therefore call only
     * methods on these interfaces that return a boolean, an object or Unit.
     */
    private inline fun <reified T> recorder(crossinline onCall: (String) -> Unit): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            onCall(method.name)
            if (method.returnType == java.lang.Boolean.TYPE) false else null
        } as T

    /**
     * Only the listener, the add-on manager and the clear and bookmark lambdas are observed; the
     * timeline position is fixed at 0 and the remaining lambdas do nothing.
     */
    private val machine = StateMachine(
        sessionListener = object : SessionEventListener {
            override fun sessionStatusChanged(status: SessionStatus) { statuses += status }
            override fun playbackError(error: PlayerError) { errors += error }
        },
        threadScope = ThreadScope(Dispatchers.Unconfined, Dispatchers.Unconfined),
        bufferingTimer = null,
        bufferingTimerListener = recorder<BufferingTimer.Listener> {},
        setMidstreamBookmarkLambda = { bookmarks += "mid" },
        addonManager = recorder<AddonManager> { addonCalls += it },
        vstTimer = recorder<VideoStartupTimer> {},
        clearSessionLambda = { cleared++ },
        setEndOfStreamBookmarkLambda = { bookmarks += "end" },
        timelineCurrentPositionLambda = { 0 },
        bufferingAfterRetryLambda = {},
        handleLivePrerollItemErrorLambda = {},
        startCdnCappingService = {},
    )

    /**
     * Eight calls in the controller's start-up order; the first test shows they report only
     * WAITING_FOR_CONTENT, LOADING and PLAYING, so the remaining steps send no status of their
     * own.
     */
    private fun setUpToPlaying() {
        machine.initialState()
        machine.currentState.addonManagerInit()
        machine.currentState.makingPlayoutRequest()
        machine.currentState.activatingDRM()
        machine.currentState.fetchingAds()
        machine.currentState.playerInitializing()
        machine.currentState.playerLoading()
        machine.currentState.playerPlaying()
    }

    @Test
    fun aVodSessionReportsItsStatusesAndEndsAfterFinishing() {
        setUpToPlaying()
        machine.currentState.playerPaused()
        machine.currentState.playerPlaying()
        machine.currentState.playerPlaying() // a repeated player event reports once
        machine.currentState.playerFinished()
        // A stop after FINISHED moves the machine to StateKilled and reports KILLED.
        machine.currentState.playerStopped()
        machine.currentState.playerPlaying() // ignored once the session is killed

        assertEquals(
            listOf(
                SessionStatus.WAITING_FOR_CONTENT, SessionStatus.LOADING, SessionStatus.PLAYING, SessionStatus.PAUSED,
                SessionStatus.PLAYING, SessionStatus.FINISHED, SessionStatus.KILLED,
            ),
            statuses,
        )
        assertTrue(machine.currentState is StateKilled)
        // Exactly one midstream bookmark, followed by one end-of-stream bookmark.
        assertEquals(listOf("mid", "end"), bookmarks)
        // Add-ons hear a stop that follows a finish as onSessionEndAfterContentFinished, not as
        // onSessionKilled.
        assertTrue("onSessionEndAfterContentFinished" in addonCalls)
        assertTrue("onSessionKilled" !in addonCalls)
        assertEquals(1, cleared)
    }

    @Test
    fun anErrorWhilePlayingErrorsTheSessionAndTellsTheListener() {
        setUpToPlaying()
        val error = PlayerError("OVP_00001", "playout failed")
        // A single error call reports ERRORED, passes the same error object to the listener once,
        // notifies add-ons and clears the session once.
        machine.currentState.playerErrored(error)

        assertEquals(SessionStatus.ERRORED, statuses.last())
        assertEquals(listOf(error), errors)
        assertTrue(machine.currentState is StateErrored)
        assertTrue("onSessionErrored" in addonCalls)
        assertEquals(1, cleared)
    }
}
