/*
 * Describes one ad break with its ads and tracking entries, and turns its timeOffset text into a
 * playback position and an ad position type.
 */
package com.sky.core.player.addon.common.metadata

import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.internal.util.getTimeInMillis

data class VmapRawAdBreak(
    var breakId: String? = null,
    var breakType: String? = null,
    var timeOffset: String = "",
    var allowMultipleAds: Boolean = true,
    var followRedirects: Boolean? = null,
    var sourceId: String? = null,
    val ads: MutableList<VastRawAd> = arrayListOf(),
    var adUri: String? = null,
    val trackingList: MutableList<Tracking> = arrayListOf()
) {
    /**
     * "start" maps to 0 and "end" to Long.MAX_VALUE, above any real offset; any other text goes
     * through getTimeInMillis.
     */
    fun getTimeOffsetPosition(): Long {
        return when (timeOffset) {
            "start" -> 0L
            "end" -> Long.MAX_VALUE
            else -> getTimeInMillis(timeOffset)
        }
    }

    /**
     * Matching is exact and case-sensitive, so any offset text other than these two yields
     * MidRoll.
     */
    fun getAdPosition(): AdPositionType {
        return when (timeOffset) {
            "start" -> AdPositionType.PreRoll
            "end" -> AdPositionType.PostRoll
            else -> AdPositionType.MidRoll
        }
    }

    companion object
}
