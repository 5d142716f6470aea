package com.sky.core.player.addon.common.scte35Parser.data

import kotlinx.serialization.Serializable

/**
 * Serializable podbuster cue data
 */
@Serializable
data class PodbusterCueData(
    private val cueType: String? = null,
    val key: String,
    val value: String
)
