package com.solroria.adinsertion.components

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

class WebvttParser {

    /**
     * Adjusts the timestamps within a WEBVTT subtitles file to sync up subtitles with main content
     * that is delayed (eg. by preroll ads)
     * @param webvtt the raw WEBVTT file contents
     * @param prerollDurationMs the delay in milliseconds you want to add onto the timestamps
     * @return The new WEBVTT file, with shifted timestamps
     */
    fun updateTimestampsWithPrerollDuration(webvtt: String, prerollDurationMs: Long): String {
        return webvtt.split("\n").map {
            updateTimestamp(it, prerollDurationMs)
        }.joinToString("\n")
    }

    private fun updateTimestamp(line: String, prerollDurationMs: Long): String {
        // Matches mm:ss.fff or hh:mm:ss.fff not preceded by a colon, so both cue times on a line
        // are shifted.
        return line.replace("(?<!:)(?:\\d{2}:)?\\d{2}:\\d{2}\\.\\d{3}".toRegex())
        {
            addPrerollDuration(it.value, prerollDurationMs)
        }
    }

    private fun addPrerollDuration(timestamp: String, prerollDurationMs: Long): String {
        var newTimestamp = timestamp
        val df = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
        val d = df.parse(if (timestamp.count { it == ':' } == 1) "00:$timestamp" else timestamp)

        // An unparseable match is returned unchanged.
        if (d != null) {
            val c = GregorianCalendar()
            c.time = d
            // The full delay is added in milliseconds; hours wrap past 24 because
            // only the time of day is formatted.
            c.add(Calendar.MILLISECOND, prerollDurationMs.toInt())
            newTimestamp = df.format(c.time)
        }

        return newTimestamp
    }
}
