/*
 * Names the roles a track can have, and gives an empty set of them for a track with no role.
 */
package com.sky.core.player.sdk.common

import java.util.EnumSet

/** The role of a track (media3 C.ROLE_FLAG_*, see MediaCharacteristicsMapperKt). */
enum class MediaCharacteristic {
    MAIN,
    ALTERNATE,
    SUPPLEMENTARY,
    COMMENTARY,
    DUB,
    EMERGENCY,
    CAPTION,
    SUBTITLE,
    SIGN,
    DESCRIBES_VIDEO,
    DESCRIBES_MUSIC_AND_SOUND,
    ENHANCED_DIALOG_INTELLIGIBILITY,
    TRANSCRIBES_DIALOG,
    EASY_TO_READ,
    TRICK_PLAY;

    companion object {
        /**
         * Returns a new, mutable, empty set on each call, so callers may add to it.
         */
        fun none(): EnumSet<MediaCharacteristic> = EnumSet.noneOf(MediaCharacteristic::class.java)
    }
}
