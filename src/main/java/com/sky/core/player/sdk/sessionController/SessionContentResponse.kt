/*
 * What SessionContentManager.startOvpRequest answers: the playout response (its URLs rebuilt and
 * stream variants resolved), an error, or a PIN error for which the session waits (with the PIN
 * attempts made so far).
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.data.PinOvpError

sealed class SessionContentResponse {
    data class Success(val playoutResponse: PlayoutResponse) : SessionContentResponse()
    data class Error(val exception: Throwable) : SessionContentResponse()
    data class WaitingForPin(val error: PinOvpError, val pinAttempts: Int) : SessionContentResponse()
}
