/*
 * Detects playback stalls by comparing successive reported times and escalating through the
 * listener. Repeated times count first as stalls, then trigger a retry, and once retries run out
 * they produce fatal reports. checkForStall must be called periodically with the current time.
 */
package com.solroria.adinsertion.components

import com.solroria.common.time.ReTime

import timber.log.Timber

class StallDetector(
    private val stallDetectorListener: StallDetectorListener,
    private val stallCountMax: Int,
    private val fatalErrorRetryMax: Int
) {
    private var retryCounter = 0
    private var previousTime: ReTime? = null
    private var stallCounter = 0

    suspend fun checkForStall(currentTime: ReTime?) {
        Timber.i("checkForStall > previousTime: ${previousTime?.asMilliSeconds()
            ?: "undefined"} currentTime: ${currentTime?.asMilliSeconds() ?: "undefined"}")
        // Any change in time records the new value and resets both counters.
        if (currentTime != previousTime) {
            previousTime = currentTime
            stallCounter = 0
            retryCounter = 0
            return
        }

        // Stalled
        when {
            stallCounter < stallCountMax -> {
                stallCounter++
                stallDetectorListener.onStallDetected()
            }
            // With stallCountMax of 2, the first two repeats report stalls. The third repeat
            // resets the count and escalates, so every third repeat escalates.
            stallCounter == stallCountMax -> {
                // Retry
                stallCounter = 0
                when {
                    retryCounter < fatalErrorRetryMax -> {
                        retryCounter++
                        stallDetectorListener.onRetryDetected(currentTime)
                    }
                    retryCounter >= fatalErrorRetryMax -> {
                        stallDetectorListener.onFatalRetryDetected()
                    }
                }
            }
        }
    }
}
