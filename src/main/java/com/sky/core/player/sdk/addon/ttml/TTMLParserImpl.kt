/*
 * Parses a TTML document by walking body, div and every p, then giving each p's span text and
 * begin/end attributes to all configured extractors. Every non-null result is collected in
 * document order, so one span can yield several events. parseTime separately converts clock-style
 * or plain numeric time strings to milliseconds, and returns 0 when the text cannot be read.
 */
package com.sky.core.player.sdk.addon.ttml

import util.xml.Xml

class TTMLParserImpl(private val ttmlEventExtractors: List<TTMLEventExtractor>) : TTMLParser {

    override fun parse(timedTextMetaData: String): List<TTMLEvent> {
        val eventHistory: MutableList<TTMLEvent> = mutableListOf()

        // Blank input skips XML parsing and returns an empty list.
        if (timedTextMetaData.isNotBlank()) {
            try {
                Xml(timedTextMetaData)
                    .child("body")
                    ?.child("div")
                    ?.children("p")
                    ?.forEach { p ->
                        val span = p.child("span")
                        if (span != null) {
                            // Missing attributes reach the extractors as empty strings.
                            val begin = p.attribute("begin") ?: ""
                            val end = p.attribute("end") ?: ""
                            val events = ttmlEventExtractors.mapNotNull {
                                it.toTTMLEvent(
                                    begin,
                                    end,
                                    span.text
                                )
                            }
                            eventHistory.addAll(events)
                        }
                    }
            } catch (error: NoSuchElementException) {
                println(error.message)
            } catch (error: IllegalArgumentException) {
                println(error.message)
            }
        }

        return eventHistory
    }

    override fun parseTime(text: String?): Long {
        var result = 0L

        if (text != null) {
            try {
                result = when {
                    // Any colon selects the h:m:s.f form, and a dash with no colon yields 0.
                    text.indexOf(':') != -1 -> parseTimeOffset(text)
                    text.indexOf('-') != -1 -> 0L
                    else -> parseMillisecondsOffset(text)
                }
            } catch (numErr: NumberFormatException) {
            }
        }

        return result
    }

    private fun parseTimeOffset(text: String): Long {
        var result = 0L

        // The first match anywhere in the text counts, so 01:02:03.456 gives 456 + 3000 + 120000 +
        // 3600000 = 3723456 ms, and no match leaves 0.
        Regex("([\\d]+):([\\d]+):([\\d]+)(?:\\.([\\d]+))?").find(text)?.apply {
            result = groupValues[4].padEnd(3, '0').toLong() +
                    (groupValues[3].toInt() * 1000L) +
                    (groupValues[2].toInt() * 60000L) +
                    (groupValues[1].toInt() * 3600000L)
        }

        return result
    }

    /**
     * Strips everything except digits and dots, so 1500ms gives 1500, while a seconds suffix scales
     * by 1000. Otherwise a leftover dot makes toLong throw, and parseTime turns that into 0.
     */
    private fun parseMillisecondsOffset(text: String): Long =
        if (text.trim().endsWith("s") && !text.trim().endsWith("ms")) (text.replace(Regex("[^\\d.]"), "").toDouble() * 1000).toLong()
        else text.replace(Regex("[^\\d.]"), "").toLong()


    private companion object {
        private val REQUIRED_TAGS = listOf("body", "div", "p", "span")
        private val REQUIRED_ATTR = listOf("begin", "end")
    }
}
