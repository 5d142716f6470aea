/*
 * Checks whether the device can reach the internet, so a session can tell a connectivity loss
 * from another playback error.
 */
package com.sky.core.player.sdk.util.internetCheck

import com.sky.core.player.sdk.exception.PlayerError

interface InternetConnectivityChecker {
    /** True when the internet can be reached (the check may take up to its time-out). */
    suspend fun isConnected(): Boolean

    /** True when the error is one that a connectivity check can explain (a network failure). */
    fun canHandleInternetCheck(error: PlayerError): Boolean
}
