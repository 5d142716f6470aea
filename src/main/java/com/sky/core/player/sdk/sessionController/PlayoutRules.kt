/*
 * Carries playout rules; isDvrWindowSupported is null when the response type gives no value.
 */
package com.sky.core.player.sdk.sessionController

data class PlayoutRules(
    val isDvrWindowSupported: Boolean?
)
