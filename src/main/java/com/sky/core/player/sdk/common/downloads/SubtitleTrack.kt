/*
 * Subtitle track that orders by language and renders as its label plus language. It round-trips
 * through a Parcel by writing id, label, an optional period index and language in a fixed order,
 * which the nested Creator reads back in that same order. Equality and hashing cover all four
 * fields.
 */
package com.sky.core.player.sdk.common.downloads

import android.os.Parcel
import android.os.Parcelable

class SubtitleTrack(
    override val id: String,
    val label: String,
    override val periodIndex: Int?,
    private val lang: String?
) : Track(id, label) {

    override fun compareTo(other: Track): Int {
        when (other) {
            is SubtitleTrack -> {
                // A track with a language compares by it, treating a missing language on the other
                // track as empty; a track without a language always returns 1, which places it
                // after the other.
                return if (lang != null) {
                    lang.compareTo(other.lang ?: "")
                } else {
                    1
                }
            }
            else -> {
                // Any non-subtitle track uses the base ordering by descending id.
                return super.compareTo(other)
            }
        }
    }

    override fun toString(): String {
        return "$label [$lang]"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(label)
        val periodIndex = this.periodIndex
        // A presence flag precedes the optional period index
        if (periodIndex == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(periodIndex)
        }
        out.writeString(lang)
    }

    class Creator : Parcelable.Creator<SubtitleTrack> {
        override fun createFromParcel(parcel: Parcel): SubtitleTrack {
            // Reads must mirror writeToParcel's order: id, label, the presence flag, the period
            // index only when the flag is nonzero, then language; the !! asserts that id and label
            // were written non-null.
            return SubtitleTrack(
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SubtitleTrack?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubtitleTrack> = Creator()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubtitleTrack) return false

        if (id != other.id) return false
        if (label != other.label) return false
        if (periodIndex != other.periodIndex) return false
        if (lang != other.lang) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + (periodIndex?.hashCode() ?: 0)
        result = 31 * result + (lang?.hashCode() ?: 0)
        return result
    }
}
