/*
 * Collects one VMAP non-linear ad's identity and creatives in mutable fields, then converts them
 * to NonLinearAdData with one variant per creative, in list order.
 */
package com.sky.core.player.sdk.addon.freewheel.data

import com.sky.core.player.addon.common.metadata.Tracking

import com.sky.core.player.addon.common.ads.AdStatus
import com.sky.core.player.addon.common.ads.NonLinearAdData

internal data class VmapNonLinearAdData(
    var adId: String? = null,
    var name: String? = null,
    var system: String? = null,
    val trackingEvents: MutableList<Tracking> = mutableListOf(),
    val creatives: MutableList<VmapNonLinearAdCreative> = mutableListOf(),
) {

    fun toNonLinearAdData(): NonLinearAdData {
        // Every result starts as Unwatched; system and trackingEvents are not passed on.
        return NonLinearAdData(
            name = name,
            identifier = adId,
            variants = creatives.map { it.toNonLinearAdVariant() },
            status = AdStatus.Unwatched,
        )
    }
}
