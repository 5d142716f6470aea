/*
 * Holds a media item's duration and a changeable position. positionAsSeconds divides the position
 * by 1000, and equality and hashing use both fields.
 */
package com.cylara.utils

class MediaProgress(private val duration: Long, private var position: Long) {
    val isVod get() = duration != 0L
    /**
     * A zero duration marks live content. Live content counts as playing only once the position is
     * non-zero.
     */
    val isPlayingLive get() = duration == 0L && position != 0L

    fun setPosition(newPosition: Long) { position = newPosition }

    fun positionAsSeconds() = position.toDouble() / 1000
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaProgress) return false

        if (duration != other.duration) return false
        if (position != other.position) return false

        return true
    }

    override fun hashCode(): Int {
        var result = duration.hashCode()
        result = 31 * result + position.hashCode()
        return result
    }

    override fun toString(): String {
        return "MediaProgress(duration=$duration, position=$position)"
    }
}
