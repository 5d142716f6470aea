/*
 * The format of one text track, from its MIME type (PlayerEngineTrackUtils).
 */
package com.sky.core.player.sdk.common

import com.sky.core.player.addon.common.data.track.CommonTextTrackFormat

enum class TextTrackFormat {
    WebVTT, CEA_608, CEA_708, UNKNOWN;

    /** Whether this format belongs to the preferred [type]; HYBRID takes every format. */
    fun isType(type: TextTrackFormatType): Boolean = when (type) {
        TextTrackFormatType.WEBVTT -> this == WebVTT
        TextTrackFormatType.CEA -> this == CEA_608 || this == CEA_708
        TextTrackFormatType.HYBRID -> true
    }

    fun toCommon(): CommonTextTrackFormat = when (this) {
        WebVTT -> CommonTextTrackFormat.WEBVTT
        CEA_608 -> CommonTextTrackFormat.CEA_608
        CEA_708 -> CommonTextTrackFormat.CEA_708
        UNKNOWN -> CommonTextTrackFormat.UNKNOWN
    }
}
