/*
 * Groups linear ad breaks with non-linear and companion ads; empty() builds a holder with all
 * three lists empty, for which isEmpty() returns true.
 */
package com.sky.core.player.addon.common.ads

public data class AdBreakDataHolder(
    val adBreaks: List<AdBreakData>,
    val nonLinearAds: List<*>,
    private val companionAds: List<*>,
) {
    public fun isEmpty(): Boolean {
        return adBreaks.isEmpty() && nonLinearAds.isEmpty() && companionAds.isEmpty()
    }

    public companion object {
        public fun empty(): AdBreakDataHolder {
            return AdBreakDataHolder(emptyList(), emptyList<Nothing>(), emptyList<Nothing>())
        }
    }
}
