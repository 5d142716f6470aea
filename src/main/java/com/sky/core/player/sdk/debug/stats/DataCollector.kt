/*
 * Receives player debug events as a VideoDebugEventListener and returns its latest values from the
 * suspending collect, labelled by tag; support defaults to true.
 */
package com.sky.core.player.sdk.debug.stats

import com.sky.core.player.sdk.debug.VideoDebugEventListener

interface DataCollector : VideoDebugEventListener {
    /**
     * Returns the most recent values for the type of data collected.
     */
    suspend fun collect(): Any

    /**
     * Tag to be used for this type of data.
     */
    fun tag(): String

    /**
     * Whether the data collection is supported or not.
     */
    fun isSupported(): Boolean = true
}
