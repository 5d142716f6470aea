/*
 * Holds mutable byte, count and rate totals, all starting at zero.
 */
package com.sky.core.player.sdk.sessionController

internal data class AllocationCacheStats(
    private var bytes: Long = 0,
    private var count: Long = 0,
    private var mbps: Long = 0,
)
