/*
 * The CDN's coordinated cap instructions, as its endpoint answers them: how long they hold, and the
 * cap instructions themselves (read by the session as the metalist's cap instructions are).
 */
package com.sky.core.player.sdk.data

data class CdnCapInstructionsData(
    val timeToLiveSeconds: Long,
    val capInstructions: Map<*, *>? = null,
)
