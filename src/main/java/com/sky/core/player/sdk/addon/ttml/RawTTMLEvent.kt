/*
 * Holds a TTML event whose span text is kept unparsed.
 */
package com.sky.core.player.sdk.addon.ttml

class RawTTMLEvent(
    private val startTime: String?,
    private val endTime: String?,
    val event: String,
) : TTMLEvent(
    startTime,
    endTime
)
