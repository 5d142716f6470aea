/*
 * Holds one ad by its required id and position, with optional sequence and inline data.
 */
package com.sky.core.player.addon.common.metadata

import com.sky.core.player.addon.common.ads.AdPositionType

data class VastRawAd(
    val id: String,
    var sequence: String? = null,
    val adPosition: AdPositionType,
    var inLine: InLine? = null
)
