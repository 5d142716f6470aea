/*
 * Declares the single operation that turns a raw signal pair into an AdCue.
 */
package com.sky.core.player.sdk.util

import com.sky.core.player.addon.common.scte35Parser.data.AdCue

fun interface AdCueParser {
    fun parseSignal(signal: Pair<*, *>): AdCue?
}
