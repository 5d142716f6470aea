/*
 * Holds a fixed window of playback positions and an optional stream start time, which counts only
 * in equality, hashing and toString. Construction fails unless end is at least start, so clamp
 * keeps any position inside the window.
 */
package com.sky.core.player.sdk.time

class SeekableTimeRange(
    val start: Long,
    val end: Long,
    private val streamStartTimeMs: Long? = null,
) {
    constructor(durationMs: Long) : this(
        start = 0,
        end = durationMs,
    )

    init {
        // check throws IllegalStateException on failure; equal start and end are allowed and give
        // a zero-length range.
        check(end >= start) {
            "Seekable Time Range Start ($start) cannot be after Seekable Time Range End ($end)"
        }
    }

    /**
     * Example: for the range 100..500, 50 becomes 100, 700 becomes 500, and 300 is returned
     * unchanged.
     */
    fun clamp(position: Long): Long = when {
        position > end -> end
        position < start -> start
        else -> position
    }

    fun duration(): Long = end - start

    override fun equals(other: Any?): Boolean {
        return if (other is SeekableTimeRange) {
            other.end == this.end && other.start == this.start && other.streamStartTimeMs == this.streamStartTimeMs
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        var result = start.hashCode()
        result = 31 * result + end.hashCode()
        result = 31 * result + (streamStartTimeMs?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "SeekableTimeRange(start=$start, end=$end, streamStartTimeMs=$streamStartTimeMs)"
}
