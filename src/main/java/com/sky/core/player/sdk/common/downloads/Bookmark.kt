/*
 * Where playback of a downloaded asset stopped (milliseconds) and when that was saved; kept with
 * the download (DownloadItemData parcels it).
 */
package com.sky.core.player.sdk.common.downloads

import android.os.Parcel
import android.os.Parcelable

data class Bookmark(val positionMs: Int, val timestamp: Long) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(positionMs)
        dest.writeLong(timestamp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Bookmark> = object : Parcelable.Creator<Bookmark> {
            override fun createFromParcel(source: Parcel): Bookmark = Bookmark(source.readInt(), source.readLong())

            override fun newArray(size: Int): Array<Bookmark?> = arrayOfNulls(size)
        }
    }
}
