/*
 * Holds one video startup timing, a group name and a duration, and converts it to the addon
 * logging VideoStartUpTime type. Two items are equal when both fields match, so they can be
 * deduplicated or compared in collections.
 */
package com.sky.core.player.sdk.log

import com.sky.core.player.addon.common.logging.VideoStartUpTime

/**
 * Defines a class that holds the log information for the video start up time tracker
 * Lower level events consisting of a [group] name and [duration] are
 * ultimately mapped to a [VideoStartUpTime] data item
 *
 * @param group the group identifier used to record the event
 * @param duration the duration between logged events
 */
public class VideoStartupTimeDataItem(private val group: String, private val duration: Long) {
    /**
     * Builds a new VideoStartUpTime from the group and duration on every call.
     */
    public fun toVideoStartUpTime(): VideoStartUpTime = VideoStartUpTime(group, duration)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoStartupTimeDataItem) return false

        if (group != other.group) return false
        if (duration != other.duration) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the two field hashes with the usual factor of 31, so items that swap values
        // between fields still tend to hash differently.
        var result = group.hashCode()
        result = 31 * result + duration.hashCode()
        return result
    }

    override fun toString(): String {
        return "VideoStartupTimeDataItem(group=$group, duration=$duration)"
    }
}
