/*
 * Keeps the latest audio and video bitrates so their sum can be reported; -1 means that side has
 * not been set yet.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.media3.common.C

internal data class CombinedBitrate(
    private var audio: Int = -1,
    private var video: Int = -1
) {
    /**
     * Stores the value and returns true only for audio or video track types; any other type
     * changes nothing and returns false.
     */
    fun checkTrackTypeAndSetBitrate(trackType: Int, bitrate: Int) =
        when (trackType) {
            C.TRACK_TYPE_AUDIO -> true.also { audio = bitrate }
            C.TRACK_TYPE_VIDEO -> true.also { video = bitrate }
            else -> false
        }

    fun getCombinedValue() =
        audio + video

    /**
     * The sum is only meaningful once both sides have been set.
     */
    fun isNotifiable() =
        video != -1 && audio != -1
}
