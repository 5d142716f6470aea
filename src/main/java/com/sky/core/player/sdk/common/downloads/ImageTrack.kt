/*
 * Describes one image track with a label, a bitrate and a pixel size, plus an optional period
 * index. It can be ordered against other tracks and passed through Parcels. id and periodIndex
 * override members of Track, and id and label also go to Track's constructor. writeToParcel and
 * CREATOR keep one field order, with periodIndex preceded by a 0/1 presence flag.
 */
package com.sky.core.player.sdk.common.downloads

import android.os.Parcel
import android.os.Parcelable

class ImageTrack(
  override val id: String,
  val label: String,
  override val periodIndex: Int?,
  val bitrate: Int,
  val width: Int,
  val height: Int
): Track(id, label), Parcelable {

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    with (dest) {
      writeString(this@ImageTrack.id)
      writeString(this@ImageTrack.label)
      if(this@ImageTrack.periodIndex == null) {
        writeInt(0)
      } else {
        writeInt(1)
        writeInt(this@ImageTrack.periodIndex)
      }
      writeInt(this@ImageTrack.bitrate)
      writeInt(this@ImageTrack.width)
      writeInt(this@ImageTrack.height)
    }
  }

  /**
   * equals and hashCode cover the same six fields, so equal tracks always hash alike.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ImageTrack) return false
    if (id != other.id) return false
    if (label != other.label) return false
    if (periodIndex != other.periodIndex) return false
    if (bitrate != other.bitrate) return false
    if (width != other.width) return false
    if (height != other.height) return false
    return true
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + label.hashCode()
    result = 31 * result + (periodIndex?.hashCode() ?: 0)
    result = 31 * result + bitrate.hashCode()
    result = 31 * result + width.hashCode()
    result = 31 * result + height.hashCode()
    return result
  }

  /**
   * Image tracks sort by descending bitrate. For example, 800 against 400 gives 1 times -1, which
   * is -1, so 800 comes first. Other kinds of track fall back to Track's own ordering.
   */
  override fun compareTo(other: Track): Int = when (other) {
    is ImageTrack -> bitrate.compareTo(other.bitrate) * -1
    else -> super.compareTo(other)
  }


  /**
   * For example, label Thumbs with bitrate 400 at 320 by 180 prints Thumbs [400 - 320x180].
   */
  override fun toString(): String = label + " [" + bitrate + " - " + width + "x" + height + "]"

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ImageTrack> = object : Parcelable.Creator<ImageTrack> {
      override fun createFromParcel(source: Parcel): ImageTrack {
        val id = source.readString()!!
        val label = source.readString()!!
        // The flag is read first, and the next int is taken as the index only when the flag is
        // nonzero.
        val periodIndex = if (source.readInt() == 0) null else source.readInt()
        val bitrate = source.readInt()
        val width = source.readInt()
        val height = source.readInt()

        return ImageTrack(
          id,
          label,
          periodIndex,
          bitrate,
          width,
          height
        )
      }

      override fun newArray(size: Int): Array<ImageTrack?> {
        return arrayOfNulls(size)
      }
    }
  }
}
