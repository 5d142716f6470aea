/*
 * Packs a four-part index (period, renderer, group, track) into an Android Parcel and rebuilds it
 * from one. The read order in createFromParcel must match the write order in writeToParcel,
 * because the four fields are bare ints with no tags.
 */
package com.sky.core.player.sdk.downloads

import android.os.Parcel
import android.os.Parcelable

data class RendererKey(
    val periodIndex: Int,
    val rendererIndex: Int,
    val groupIndex: Int,
    val trackIndex: Int
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Writes the fields in declaration order; changing this order would swap indices when the key
     * is read back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(periodIndex)
            writeInt(rendererIndex)
            writeInt(groupIndex)
            writeInt(trackIndex)
        }
    }

    companion object CREATOR : Parcelable.Creator<RendererKey> {
        override fun createFromParcel(source: Parcel): RendererKey {
            return RendererKey(
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt()
            )
        }

        override fun newArray(size: Int): Array<RendererKey?> {
            return arrayOfNulls(size)
        }
    }
}
