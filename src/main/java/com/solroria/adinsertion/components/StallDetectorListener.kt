/*
 * Receives StallDetector's escalation in order: stall, then retry with the last known time, then
 * fatal.
 */
package com.solroria.adinsertion.components

import com.solroria.common.time.ReTime

interface StallDetectorListener {
    suspend fun onStallDetected()
    suspend fun onRetryDetected(lastKnownPlaybackTime: ReTime?)
    suspend fun onFatalRetryDetected()
}
