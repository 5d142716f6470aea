/*
 * Carries a live ad request's values as strings, plus optional PodbusterCueData.
 */
package com.sky.core.player.addon.common.ads

import com.sky.core.player.addon.common.scte35Parser.data.PodbusterCueData

data class LiveAdRequestParameters(
    val assetId: String,
    val durationInSeconds: String,
    val midRollAdCount: String,
    val podBustersCueData: PodbusterCueData?,
)
