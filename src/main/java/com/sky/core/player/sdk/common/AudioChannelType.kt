package com.sky.core.player.sdk.common

import com.sky.core.player.addon.common.data.track.CommonAudioTrackFormat

/** The channel layout of an audio track (Atmos layouts carry Dolby Atmos objects). */
enum class AudioChannelType {
    MONO,
    STEREO,
    SURROUND,
    SURROUND_5_1,
    SURROUND_7_1,
    ATMOS,
    ATMOS_5_1,
    ATMOS_7_1,
    UNKNOWN,
    ;

    /** The addons' name for this channel layout (the same names). */
    fun toCommon(): CommonAudioTrackFormat = CommonAudioTrackFormat.valueOf(name)
}
