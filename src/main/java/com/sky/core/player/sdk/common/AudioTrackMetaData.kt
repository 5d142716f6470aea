/*
 * Holds the details of one audio track and converts them to the common addon audio track type.
 */
package com.sky.core.player.sdk.common

import com.sky.core.player.addon.common.data.track.CommonAudioTrackMetadata
import java.util.EnumSet

@Suppress("LongParameterList")
data class AudioTrackMetaData(
    val id: Int,
    private val name: String,
    val language: String,
    val bitrate: Int,
    private val label: String?,
    val isSelected: Boolean,
    val isHidden: Boolean,
    private val audioChannelType: AudioChannelType,
    private val mediaCharacteristics: EnumSet<MediaCharacteristic>,
    private val codec: String?,
    private val channelCount: Int?,
    val isPlaying: Boolean
) {
    /**
     * Only id, name, language, channel type, characteristics and label carry over, with
     * characteristics turned into a set of their enum names. Bitrate, selection and hidden flags,
     * codec, channel count and isPlaying are dropped.
     */
    internal fun toCommon() = CommonAudioTrackMetadata(
        this.id,
        this.name,
        this.language,
        this.audioChannelType.toCommon(),
        this.mediaCharacteristics.map { it.name }.toSet(),
        this.label,
    )
}
