/*
 * Messages emitted while a precursor session is prepared ahead of playback: state and state-code
 * updates, a success bundling the playout response, ad break data and playout rules, a pause for
 * PIN entry, or a failure.
 */
package com.sky.core.player.sdk.prefetch

import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.sdk.common.SessionStateCode
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.data.PinOvpError
import com.sky.core.player.sdk.sessionController.PlayoutRules
import com.sky.core.player.sdk.sessionController.PrecursorSessionState

sealed class PrecursorSessionResponse {
    data class PrecursorSessionStateUpdate(val state: PrecursorSessionState) : PrecursorSessionResponse()
    /**
     * The code is nullable, so an update may carry no code at all.
     */
    data class SessionStateCodeUpdate(val code: SessionStateCode?) : PrecursorSessionResponse()
    data class Success(
        val playoutResponse: PlayoutResponse,
        val adBreakDataHolder: AdBreakDataHolder,
        val playoutRules: PlayoutRules,
    ) : PrecursorSessionResponse()

    /**
     * Carries the PIN error together with the attempt count, so a consumer can decide whether to
     * prompt again.
     */
    data class WaitingForPin(val error: PinOvpError, val pinAttempts: Int) : PrecursorSessionResponse()
    data class Error(val error: Throwable) : PrecursorSessionResponse()
}
