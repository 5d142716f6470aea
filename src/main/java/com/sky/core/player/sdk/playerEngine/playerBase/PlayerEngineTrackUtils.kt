/*
 * Turns the engine's track provider lists into audio and text track metadata for callers. Each
 * track is marked selected by comparing its id with the provider's current track id. Audio tracks
 * get a channel type from their channel count and the Atmos capability. Text tracks are filtered
 * by language prefix and the requested format type. In HYBRID mode, a CEA track is dropped when a
 * WebVTT track with the same language remains.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.annotation.VisibleForTesting
import androidx.media3.common.MimeTypes
import com.comcast.helio.api.HelioVideoEngine
import com.comcast.helio.track.AudioTrack
import com.comcast.helio.track.TextTrack
import com.sky.core.player.sdk.common.AudioChannelType
import com.sky.core.player.sdk.common.AudioChannelType.*
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.TextTrackFormat
import com.sky.core.player.sdk.common.TextTrackFormatType
import com.sky.core.player.sdk.common.TextTrackMetaData
import com.sky.core.player.sdk.common.MediaCharacteristicsMapperKt
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.isSameLanguage

internal object PlayerEngineTrackUtils {

    private fun isAudioSelected(
        engine: HelioVideoEngine?,
        track: AudioTrack,
    ): Boolean {
        val selectedTrack = engine?.trackProvider?.currentAudioTrack
        val trackId = track.id
        // A null engine, provider or current track makes the right side null, so the track counts
        // as not selected.
        return trackId == selectedTrack?.id
    }

    /**
     * Atmos needs both an E-AC-3 JOC or AC-4 MIME type and a capability that reports Atmos as
     * capable and allowed.
     */
    private fun isDolbyAtmosTrackSupported(
        track: AudioTrack,
        capabilities: Capabilities,
    ) = (track.mimeType == MimeTypes.AUDIO_E_AC3_JOC || track.mimeType == MimeTypes.AUDIO_AC4) && capabilities.isDolbyAtmosCapableAndAllowed()

    private fun isSubtitleSelected(
        engine: HelioVideoEngine?,
        track: TextTrack,
    ): Boolean {
        val selectedTrack = engine?.trackProvider?.currentTextTrack
        val trackId = track.id
        return trackId == selectedTrack?.id
    }

    /**
     * Any MIME type besides WebVTT, CEA-608 and CEA-708 maps to UNKNOWN, which may fail every
     * format-type filter below.
     */
    private fun mapTrackMimetype(mimeType: String?): TextTrackFormat = when (mimeType) {
        MimeTypes.TEXT_VTT -> TextTrackFormat.WebVTT
        MimeTypes.APPLICATION_CEA608 -> TextTrackFormat.CEA_608
        MimeTypes.APPLICATION_CEA708 -> TextTrackFormat.CEA_708
        else -> TextTrackFormat.UNKNOWN
    }

    private fun sanitiseExoAudioTrackLabel(
        track: AudioTrack,
        audioChannelType: AudioChannelType,
    ): String =
        buildString {
            // The label is the sanitized id, plus a space and the channel caption unless the type
            // is UNKNOWN.
            append(sanitizeTrackLabel(track.id))

            if (audioChannelType != AudioChannelType.UNKNOWN) {
                append(" ${audioChannelType.name}")
            }
        }

    private fun sanitizeTrackLabel(value: String): String {
        // Only the second colon-separated segment is kept, so "a:b:c" yields "b" and "a:" yields
        // an empty string.
        return if (value.contains(":")) value.split(":")[1] else value
    }

    @VisibleForTesting
    internal fun getAudioChannelType(
        it: Int,
        track: AudioTrack,
        capabilities: Capabilities,
    ): AudioChannelType = when (it) {
        // Counts 3 to 5, 6 to 7 and 8 pick the Atmos or surround variant through the same Atmos
        // check, so 6 gives ATMOS_5_1 or SURROUND_5_1; 0, negative or above 8 give UNKNOWN.
        1 -> MONO
        2 -> STEREO
        3, 4, 5 -> if (isDolbyAtmosTrackSupported(track, capabilities)) ATMOS else SURROUND
        6, 7 -> if (isDolbyAtmosTrackSupported(track, capabilities)) ATMOS_5_1 else SURROUND_5_1
        8 -> if (isDolbyAtmosTrackSupported(track, capabilities)) ATMOS_7_1 else SURROUND_7_1
        else -> UNKNOWN
    }

    fun getAudioTrackMetaData(
        engine: HelioVideoEngine?,
        capabilities: Capabilities,
    ): List<AudioTrackMetaData> {
        // Read once before mapping, so every track is compared with the same uncapped track.
        val currentlyPlayingUncappedAudioTrack = engine?.trackProvider?.currentUncappedAudioTrack
        // A null engine, provider or track list yields an empty list, and index is each track's
        // position in the available list.
        return engine?.trackProvider?.availableAudioTracks?.mapIndexed { index, track: AudioTrack ->
            with(track) {
                val channelType = getAudioChannelType(this.channelCount, this, capabilities)
                val trackIsSelected = isAudioSelected(engine, this)
                AudioTrackMetaData(
                    id = index,
                    name = sanitiseExoAudioTrackLabel(this, channelType),
                    language = this.language,
                    bitrate = this.bitrate,
                    label = this.label,
                    isPlaying = if (currentlyPlayingUncappedAudioTrack != null) {
                        this.id == currentlyPlayingUncappedAudioTrack.id
                    } else {
                        trackIsSelected
                    },
                    isHidden = this.isHidden,
                    mediaCharacteristics = MediaCharacteristicsMapperKt.toMediaCharacteristics(this.roleFlags),
                    codec = this.codec,
                    channelCount = this.channelCount.takeIf { it > 0 },
                    isSelected = trackIsSelected,
                    audioChannelType = channelType,
                )
            }
        } ?: emptyList()
    }

    fun getTextTrackMetaData(
        engine: HelioVideoEngine?,
        trackType: TextTrackFormatType?,
    ): MutableList<TextTrackMetaData> {
        val textTrackMetaData = engine?.trackProvider?.availableTextTracks?.mapIndexed { index, track: TextTrack ->
            val format = mapTrackMimetype(track.mimeType)
            // Tracks whose language starts with "qpc" in any case are skipped, and a null or
            // HYBRID type keeps every format.
            if (!track.language.startsWith("qpc", ignoreCase = true) &&
                (trackType == null || trackType == TextTrackFormatType.HYBRID || format.isType(trackType))
            ) {
                TextTrackMetaData(
                    id = index,
                    name = sanitizeTrackLabel(track.id),
                    language = track.language,
                    label = track.label,
                    isSelected = isSubtitleSelected(engine, track),
                    format = format,
                    forced = track.forced
                )
            } else {
                null
            }
        }?.filterNotNull()?.toMutableList() ?: mutableListOf()

        if (trackType == TextTrackFormatType.HYBRID) {
            // Removals are collected first, because removing from the list while forEach iterates
            // over it would throw.
            val removeList = mutableListOf<TextTrackMetaData>()
            textTrackMetaData.forEach {
                val cea =
                    it.format.isType(TextTrackFormatType.CEA)
                // Uses isSameLanguage rather than string equality, and a CEA track can match
                // itself only if it is also WebVTT.
                val hasWebVttOfSameLanguage =
                    textTrackMetaData.any { track ->
                        track.language.isSameLanguage(it.language) && track.format.isType(
                            TextTrackFormatType.WEBVTT
                        )
                    }
                if (cea && hasWebVttOfSameLanguage) {
                    removeList.add(it)
                }
            }
            textTrackMetaData.removeAll(removeList)
        }
        return textTrackMetaData
    }
}
