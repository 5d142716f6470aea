package com.sky.core.player.addon.common.scte35Parser.data

import kotlinx.serialization.Serializable

/**
 * Serializable SCTE-35 advert data with its optional podbuster cue data
 */
@Serializable
data class SCTE35AdvertData(
    val assetId: String,
    val cueData: PodbusterCueData? = null
)
