/*
 * Video track carrying bitrate, frame rate and size, sorted so that higher bitrates come first. It
 * is parcelled field by field in a fixed order, which the nested Creator must read back
 * identically. Format support travels as an int flag, and equality and hashing cover every
 * constructor field, with frame rate compared through Float.compareTo.
 */
package com.sky.core.player.sdk.common.downloads

import android.os.Parcel
import android.os.Parcelable

/**
 * This class represents a video track.
 *
 * @property [id] The unique id of the track.
 * @property [label] The UI friendly display label for the track.
 * @property [periodIndex] The period index of the track.
 * @property [isFormatSupported] Indicates whether the track format is supported by the video renderer.
 * @property [bitrate] The bitrate of the video track.
 * @property [frameRate] The frame rate of the video track.
 * @property [width] The width of the video track.
 * @property [height] The height of the video track.
 */
class VideoTrack (
    override val id: String,
    val label: String,
    override val periodIndex: Int?,
    private val isFormatSupported: Boolean,
    private val bitrate: Int,
    private val frameRate: Float,
    private val width: Int,
    private val height: Int
    ) : Track(id, label) {

    override fun compareTo(other: Track): Int {
        // Between video tracks, the negated bitrate comparison puts higher bitrates first:
        // comparing 3000000 with 1500000 yields -1, so the 3000000 track sorts ahead. Other track
        // types fall back to the id ordering.
        when (other) {
            is VideoTrack -> return bitrate.compareTo(other.bitrate) * -1
            else -> return super.compareTo(other)
        }
    }

    /**
     * Returns the track's bitrate
     *
     * @return The track bitrate in bps.
     */
    fun getBitrate() = bitrate

    /**
     * Returns the track's width
     *
     * @return The track width in pixels.
     */
    fun getWidth() = width

    /**
     * Returns the track's height
     *
     * @return The track height in pixels.
     */
    fun getHeight() = height

    override fun toString(): String {
        // Produces, for example, "HD [5000000 - 1920x1080]" from label HD, bitrate 5000000 and a
        // 1920 by 1080 size.
        return "$label [$bitrate - ${width}x${height}]"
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
        // Stored as 1 or 0; the Creator treats any nonzero int as true.
        out.writeInt(if (isFormatSupported) 1 else 0)
        out.writeInt(bitrate)
        out.writeFloat(frameRate)
        out.writeInt(width)
        out.writeInt(height)
    }

    class Creator : Parcelable.Creator<VideoTrack> {
        /**
         * Reads follow writeToParcel exactly: id, label, presence flag and optional period index,
         * format flag, bitrate, frame rate, width, height. Any change to one order must be made to
         * the other as well.
         */
        override fun createFromParcel(parcel: Parcel): VideoTrack {
            return VideoTrack(
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt())
        }

        override fun newArray(size: Int): Array<VideoTrack?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoTrack> = Creator()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoTrack) return false

        if (id != other.id) return false
        if (label != other.label) return false
        if (periodIndex != other.periodIndex) return false
        if (isFormatSupported != other.isFormatSupported) return false
        if (bitrate != other.bitrate) return false
        // Float.compareTo gives a total order in which NaN equals itself and 0.0 differs from
        // -0.0, which keeps equals consistent with frameRate.hashCode.
        if (frameRate.compareTo(other.frameRate) != 0) return false
        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same fields that equals compares using the 31 multiplier, with a null
        // period index contributing 0 and the format flag contributing 1 or 0.
        var result = id.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + (periodIndex?.hashCode() ?: 0)
        result = 31 * result + (if (isFormatSupported) 1 else 0)
        result = 31 * result + bitrate.hashCode()
        result = 31 * result + frameRate.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        return result
    }
}
