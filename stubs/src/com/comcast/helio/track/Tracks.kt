/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): the
 * audio, text and video tracks of the playing media, read from media3's Tracks. [groupIndex] and
 * [trackIndex] place a track in Tracks.groups, so that it can be selected again.
 */
package com.comcast.helio.track

import androidx.media3.common.Format
import androidx.media3.common.MimeTypes

/** How subtitles are carried. */
enum class TextTrackFormatType { WebVTT, TTML, CEA, HYBRID;

    companion object {
        fun fromMimeType(mimeType: String?): TextTrackFormatType? = when (mimeType) {
            MimeTypes.TEXT_VTT -> WebVTT
            MimeTypes.APPLICATION_TTML, MimeTypes.APPLICATION_MP4VTT -> TTML
            MimeTypes.APPLICATION_CEA608, MimeTypes.APPLICATION_CEA708 -> CEA
            else -> null
        }
    }
}

sealed class TrackData {
    abstract val id: String
    abstract val isSelected: Boolean
    abstract val groupIndex: Int
    abstract val trackIndex: Int
}

data class AudioTrack(
    override val id: String,
    val language: String,
    val label: String?,
    val mimeType: String?,
    val codec: String,
    val bitrate: Int,
    val channelCount: Int,
    val roleFlags: Int,
    override val isSelected: Boolean,
    override val groupIndex: Int,
    override val trackIndex: Int,
) : TrackData() {
    val name: String get() = label ?: language

    /** Stock media3 offers no hidden audio tracks: every track it lists can be chosen. */
    val isHidden: Boolean get() = false
}

data class TextTrack(
    override val id: String,
    val language: String,
    val label: String?,
    val mimeType: String?,
    val format: TextTrackFormatType?,
    val forced: Boolean,
    override val isSelected: Boolean,
    override val groupIndex: Int,
    override val trackIndex: Int,
) : TrackData() {
    val name: String get() = label ?: language
}

data class VideoTrack(
    override val id: String,
    val bitrate: Int,
    val width: Int,
    val height: Int,
    val frameRate: Float,
    override val isSelected: Boolean,
    override val groupIndex: Int,
    override val trackIndex: Int,
) : TrackData()

internal fun Format.trackId(groupIndex: Int, trackIndex: Int): String = id ?: "$groupIndex:$trackIndex"

internal fun Format.languageOrUnknown(): String = language ?: "und"

internal fun Format.isForced(): Boolean = selectionFlags and androidx.media3.common.C.SELECTION_FLAG_FORCED != 0

/** The fields of a track's format by name (for the debug view). */
fun androidx.media3.common.Format.toFormatMap(): Map<String, Any?> = mapOf(
    "id" to id, "label" to label, "language" to language, "sampleMimeType" to sampleMimeType, "codecs" to codecs,
    "bitrate" to bitrate, "width" to width, "height" to height, "frameRate" to frameRate,
    "channelCount" to channelCount, "sampleRate" to sampleRate,
)
