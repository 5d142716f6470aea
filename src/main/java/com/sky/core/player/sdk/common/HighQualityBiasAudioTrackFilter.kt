/*
 * Reduces a list of audio tracks to one track per language and media-characteristics group. Tracks
 * are grouped by those two values concatenated into a key. Each group's ec-3 tracks are kept or
 * removed depending on the capability check. The survivor with the lowest channel rank, then the
 * lowest codec rank, is picked.
 */
package com.sky.core.player.sdk.common

import com.sky.core.player.sdk.common.AudioChannelType.ATMOS
import com.sky.core.player.sdk.common.AudioChannelType.ATMOS_5_1
import com.sky.core.player.sdk.common.AudioChannelType.ATMOS_7_1
import com.sky.core.player.sdk.common.AudioChannelType.MONO
import com.sky.core.player.sdk.common.AudioChannelType.STEREO
import com.sky.core.player.sdk.common.AudioChannelType.SURROUND
import com.sky.core.player.sdk.common.AudioChannelType.SURROUND_5_1
import com.sky.core.player.sdk.common.AudioChannelType.SURROUND_7_1
import com.sky.core.player.sdk.common.AudioChannelType.UNKNOWN
import com.sky.core.player.sdk.util.Capabilities

/**
 * It will select one track per language/media characteristic.
 * ec-3 tracks are kept only when E-AC-3 is capable and allowed and the group has any, otherwise they are dropped.
 * Of the remaining tracks the highest audio channel is prioritised.
 * If multiple tracks have the same audio channel type, the codec will be prioritised.
 */
class HighQualityBiasAudioTrackFilter(
    private val capabilities: Capabilities
) : AudioTrackFilter {

    override fun filterTracks(
        tracks: List<AudioTrackFilter.FilterableAudioTrack>
    ): List<AudioTrackFilter.FilterableAudioTrack> =
        tracks.groupBy { "${it.language}${it.mediaCharacteristics}" }
            .mapValues { (_, audioTracks) ->
                val channelHeadroom = audioTracks.mapNotNull { track ->
                    track.takeIf { it.codec == "ec-3" }
                }
                if (capabilities.isEac3CapableAndAllowed()) {
                    // If the check passes, a group containing any ec-3 track keeps only those
                    // tracks. Otherwise the group falls back to its non-ec-3 tracks.
                    channelHeadroom.takeUnless { channelHeadroom.isEmpty() } ?: (audioTracks - channelHeadroom.toSet())
                } else {
                    audioTracks - channelHeadroom.toSet()
                }
            }
            .mapNotNullTo(mutableSetOf()) { (_, audioTracks) ->
                audioTracks.sortedWith(
                    compareBy<AudioTrackFilter.FilterableAudioTrack> { it.audioChannelType.toAudioChannelPriority() }
                        .thenBy { it.codec.toCodecPriority() }
                ).firstOrNull()
            }
            .toList()

    /**
     * Layouts with more channels get smaller numbers, and ATMOS variants rank ahead of the
     * matching SURROUND ones. UNKNOWN sorts after every known layout.
     */
    private fun AudioChannelType.toAudioChannelPriority(): Int =
        when (this) {
            MONO -> 8
            STEREO -> 7
            SURROUND -> 6
            ATMOS -> 5
            SURROUND_5_1 -> 4
            ATMOS_5_1 -> 3
            SURROUND_7_1 -> 2
            ATMOS_7_1 -> 1
            UNKNOWN -> Integer.MAX_VALUE
        }

    /**
     * Null and unlisted codecs rank behind every listed codec. ec-3 ranks first.
     */
    internal fun String?.toCodecPriority(): Int =
        when (this) {
            "ec-3" -> 10
            "mp4a.40.29" -> 20
            "mp4a.40.5" -> 21
            "mp4a.40.2" -> 30
            else -> Integer.MAX_VALUE
        }
}
