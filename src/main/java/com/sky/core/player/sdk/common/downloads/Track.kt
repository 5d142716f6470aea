/*
 * Sealed base for parcelable download tracks. Subclasses supply the id and period index, and the
 * default ordering sorts by id in descending order, which subclasses fall back to when comparing
 * against a different track type.
 */
package com.sky.core.player.sdk.common.downloads

import android.os.Parcelable

/**
 * This base class represents a media track.
 *
 */
sealed class Track(
    id: String,
    private val label: String,
    periodIndex: Int? = null,
    private val isFormatSupported: Boolean = true
) : Parcelable, Comparable<Track> {

    /**
     * The unique id of the track.
     *
     */
    abstract val id: String
    /**
     * The period index of the track. This allows assets with periods e.g. DASH assets
     * with multiple periods.
     *
     */
    abstract val periodIndex: Int?

    /**
     * A container for any type specific information.
     *
     */
    var info: Parcelable? = null
        internal set

    override fun compareTo(other: Track): Int {
        // Negating the string comparison reverses natural order, so an id of "b" sorts before "a".
        return id.compareTo(other.id) * -1
    }
}
