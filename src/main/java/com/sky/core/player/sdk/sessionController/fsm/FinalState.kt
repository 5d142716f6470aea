/*
 * Overrides every transition so that it calls logException directly instead of maybeThrow. Because
 * of this, no transition in a final state can throw, even when State is set to throw.
 * livePrerollRecovery is not overridden here, so it keeps State's default. Subclasses still have
 * to supply becomeActive.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.exception.SessionError

/**
 * Base for states entered once the session has ended. Transitions received
 * in such a state are logged and otherwise ignored.
 */
internal sealed class FinalState : State {

    // region SDK state transitions
    override fun playerInitializing() = logException()

    override fun playerLoading() = logException()

    override fun playerPlaying() = logException()

    override fun playerRetrying() = logException()

    override fun playerSeeking() = logException()

    override fun playerRebuffering() = logException()

    override fun playerPaused() = logException()

    override fun playerStopped() = logException()

    override fun playerFinished() = logException()

    /**
     * The playerError argument is not used. Only an illegal-transition exception is logged.
     */
    override fun playerErrored(playerError: SessionError) = logException()

    override fun playerExternalDisplayPresent(playerError: SessionError) = logException()
    // endregion

    // region Player Setup Controller state transitions
    override fun waitingForUserInput() = logException()

    /**
     * Setup transitions are also only logged here, which matches what State already does for
     * activatingDRM.
     */
    override fun addonManagerInit() = logException()

    override fun makingPlayoutRequest() = logException()

    override fun activatingDRM() = logException()

    override fun fetchingAds() = logException()
    // endregion

}
