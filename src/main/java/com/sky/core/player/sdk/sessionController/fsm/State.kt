/*
 * Defines the contract for the session state machine. Every transition defaults to reporting an
 * illegal transition, so each concrete state overrides only the transitions it accepts.
 * becomeActive and playerStopped have no default and must be implemented. The defaults go through
 * maybeThrow, which throws or logs depending on THROW. The exception names the originating state
 * class and method, read from the call stack.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.exception.SessionError

internal sealed interface State {

    fun becomeActive()

    fun logException(
        ex: IllegalStateTransitionException? = null,
    ) {
        CvLog.e(
            tag = name(),
            throwable = ex ?: getException(),
            message = { "Illegal state transition" }
        )
    }

    private fun maybeThrow(forceLog: Boolean = false) {
        val ex = getException()
        // With THROW false, this always logs. forceLog makes activatingDRM log even if THROW were
        // true.
        if (THROW && !forceLog) {
            throw ex
        } else {
            logException(ex)
        }
    }

    // Builds the exception from the caller frame: the state class and the transition method
    private fun getException(): IllegalStateTransitionException {
        // Index 3 depends on how many frames lie between the transition method and this call.
        // Adding or removing a wrapping call changes which frame is read.
        val element = Exception().stackTrace[3]
        return IllegalStateTransitionException(
            originState = element.className.replace("com.sky.core.player.sdk.sessionController.fsm.", ""),
            transition = element.methodName
        )
    }

    // region Player Setup Controller state transitions
    fun waitingForUserInput() = maybeThrow()

    fun addonManagerInit() = maybeThrow()

    fun makingPlayoutRequest() = maybeThrow()

    fun activatingDRM() = maybeThrow(forceLog = true)

    fun fetchingAds() = maybeThrow()

    fun livePrerollRecovery() = maybeThrow()
    // endregion

    // region SDK state transitions
    fun playerInitializing() = maybeThrow()

    fun playerLoading() = maybeThrow()

    fun playerPlaying() = maybeThrow()

    fun playerRetrying() = maybeThrow()

    fun playerSeeking() = maybeThrow()

    fun playerRebuffering() = maybeThrow()

    fun playerPaused() = maybeThrow()

    fun playerStopped()

    fun playerFinished() = maybeThrow()

    fun playerErrored(playerError: SessionError) = maybeThrow()

    fun playerExternalDisplayPresent(playerError: SessionError) = maybeThrow()
    // endregion

    fun name(): String = this.javaClass.simpleName

    fun playbackPosition(): Int? {
        return Int.MIN_VALUE
    }

    // region Companion Object
    companion object {

        private val THROW: Boolean = false

        /**
         * Gives tags such as "StateMachine(" + simple class name + ")".
         */
        internal val State.logTag: String
            get() = "StateMachine(${name()})"
    }
    // endregion
}
