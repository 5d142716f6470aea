/*
 * Contract for turning TTML metadata into events and time strings into milliseconds.
 */
package com.sky.core.player.sdk.addon.ttml

interface TTMLParser {
    fun parse(timedTextMetaData: String): List<TTMLEvent>
    fun parseTime(text: String?): Long
}
