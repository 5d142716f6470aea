/*
 * Builds PlayoutRules from a playout response and picks the DVR window flag by response type. A
 * live response defaults to false when the flag is unset, a single live event defaults to true,
 * and any other type gives null.
 */
@file:JvmName("PlayoutRulesKt")

package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.common.ovp.LivePlayoutResponse
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.common.ovp.SingleLiveEventPlayoutResponse

fun PlayoutResponse.getPlayoutRules(): PlayoutRules {
    val isDvrWindowSupported = when (this) {
        is LivePlayoutResponse -> isDvrWindowSupported ?: false
        is SingleLiveEventPlayoutResponse -> isDvrWindowSupported ?: true
        else -> null
    }
    return PlayoutRules(isDvrWindowSupported)
}
