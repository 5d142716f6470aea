/*
 * Places an ad within its break by index, break size and position type.
 */
package com.sky.core.player.addon.common.ads

data class AdPosition(
    val index: Int,
    val totalNumber: Int,
    val type: AdPositionType,
)
