/*
 * Turns a TTML span that holds JSON members into an SleEndTTMLEvent carrying its offset. Spans
 * whose event member is not sle-end, or that fail to decode, yield null so the parser skips them.
 */
package com.sky.core.player.sdk.addon.ttml

import com.sky.core.player.addon.common.util.ResourcePool
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable

class SleEndTTMLEventExtractor : TTMLEventExtractor {

    override fun toTTMLEvent(
        startTime: String,
        endTime: String,
        event: String
    ): SleEndTTMLEvent? {
        try {
            // The span text holds bare JSON members, so wrap it into an object
            val sleEndData: SleEndData = ResourcePool.jsonParser().decodeFromString(SleEndData.serializer(), "{$event}")
            // Other event types decode fine but are rejected here.
            if (sleEndData.event == "sle-end") {
                return SleEndTTMLEvent(startTime, endTime, sleEndData.offset)
            }
        } catch (e: SerializationException) {
            // The failure is logged, not thrown, so a malformed span does not abort the parse.
            println("SleEndTTMLEventExtractor: failed to parse event: $event; ${e.message}")
        }

        return null
    }

    @Serializable
    data class SleEndData(
        val event: String,
        val offset: Int
    )

    companion object
}
