/*
 * Audio track of a download or prefetch (the download track util builds it from a media3 format),
 * in the form of the other download tracks (id, label, period index).
 */
package com.sky.core.player.sdk.common.downloads

import android.os.Parcel
import android.os.Parcelable
import com.sky.core.player.sdk.common.MediaCharacteristic

/**
 * @property [lang] the track's language, as the stream names it (null when it names none).
 * @property [channelCount] null when the stream does not tell.
 * @property [mediaCharacteristics] what the track is (main, commentary, describes video ...).
 */
data class AudioTrack(
    override val id: String,
    val label: String,
    override val periodIndex: Int?,
    val bitrate: Int,
    val isAudioDescriptionTrack: Boolean,
    val lang: String?,
    val sampleMimeType: String?,
    val codecs: String?,
    val channelCount: Int?,
    val mediaCharacteristics: Set<MediaCharacteristic>,
) : Track(id, label, periodIndex) {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(label)
        dest.writeValue(periodIndex)
        dest.writeInt(bitrate)
        dest.writeInt(if (isAudioDescriptionTrack) 1 else 0)
        dest.writeString(lang)
        dest.writeString(sampleMimeType)
        dest.writeString(codecs)
        dest.writeValue(channelCount)
        dest.writeStringList(mediaCharacteristics.map { it.name })
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioTrack> = object : Parcelable.Creator<AudioTrack> {
            override fun createFromParcel(source: Parcel) = AudioTrack(
                source.readString()!!, source.readString()!!, source.readValue(Int::class.java.classLoader) as Int?,
                source.readInt(), source.readInt() == 1, source.readString(), source.readString(), source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.createStringArrayList()!!.map { MediaCharacteristic.valueOf(it) }.toSet(),
            )

            override fun newArray(size: Int): Array<AudioTrack?> = arrayOfNulls(size)
        }
    }
}
