/*
 * Turns an event message payload into tags. The bytes are decoded as text and parsed as TTML with
 * a raw-event extractor. The first raw event's text is then split into comma-separated key=value
 * pairs, and each pair is written into the metadata's tag map.
 */
package com.sky.core.player.sdk.ttml

import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import com.sky.core.player.sdk.addon.ttml.RawTTMLEvent
import com.sky.core.player.sdk.addon.ttml.RawTTMLEventExtractor
import com.sky.core.player.sdk.addon.ttml.TTMLParser
import com.sky.core.player.sdk.addon.ttml.TTMLParserImpl

class ParentalControlTimedMetadataHandler: TimedMetadataHandler() {

    private val ttmlParser: TTMLParser = TTMLParserImpl(listOf(RawTTMLEventExtractor()))

    private fun getSpanData(text: String): String? {
        val events = ttmlParser.parse(text)
        val spanEvents = events.filterIsInstance<RawTTMLEvent>()
        // Only the first raw event is used; later ones are ignored. No raw events gives null, and
        // then no tags are added.
        return if (spanEvents.isNotEmpty()) {
            spanEvents[0].event
        } else {
            null
        }
    }

    override fun addMessageDataTags(
        messageDataByteArray: ByteArray,
        commonTimedMetaData: CommonTimedMetaData
    ) {
        val messageData = String(messageDataByteArray)
        getSpanData(messageData)?.let { data ->
            extractSpanData(data).forEach { (key, value) ->
                commonTimedMetaData.tags[key] = value
            }
        }
    }

}
