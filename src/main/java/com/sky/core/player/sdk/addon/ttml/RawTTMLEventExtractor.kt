/*
 * Wraps every span's text unchanged in a RawTTMLEvent, so it never returns null.
 */
package com.sky.core.player.sdk.addon.ttml

class RawTTMLEventExtractor : TTMLEventExtractor {
    override fun toTTMLEvent(
        startTime: String,
        endTime: String,
        event: String
    ): RawTTMLEvent = RawTTMLEvent(startTime, endTime, event)
}
