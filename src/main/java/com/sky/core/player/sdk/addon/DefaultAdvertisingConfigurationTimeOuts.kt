/*
 * Default time limits, in milliseconds, of the ad configuration request and the FreeWheel calls.
 */
package com.sky.core.player.sdk.addon

object DefaultAdvertisingConfigurationTimeOuts {
    const val VAC_DEFAULT_TIMEOUT: Long = 5_000L
    const val FW_BOOTSTRAP_DEFAULT_TIMEOUT: Long = 5_000L
    const val FW_IMPRESSION_DEFAULT_TIMEOUT: Long = 5_000L
}
