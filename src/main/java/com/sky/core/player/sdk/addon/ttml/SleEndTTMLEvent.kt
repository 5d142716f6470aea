/*
 * A TTML event that marks the end of a single live event: its cue times and the offset it gives.
 */
package com.sky.core.player.sdk.addon.ttml

class SleEndTTMLEvent(
    startTime: String?,
    endTime: String?,
    val offset: Int,
) : TTMLEvent(startTime, endTime)
