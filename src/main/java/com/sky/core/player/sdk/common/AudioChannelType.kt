package com.sky.core.player.sdk.common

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
}
