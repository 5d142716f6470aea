package com.sky.core.player.sdk.liveactions

/**
 * Configuration settings for the [com.sky.core.player.sdk.liveactions.CdnMetalistServiceImpl].
 *
 * @property minPollPeriodMs Minimum period, in milliseconds, between subsequent metalist fetch requests.
 *                          Defaults to 3000ms (3 seconds).
 */
internal data class CdnMetalistServiceSettings(
    val minPollPeriodMs: Long = 3000,
)
