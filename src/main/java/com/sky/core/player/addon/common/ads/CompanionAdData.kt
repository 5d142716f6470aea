/*
 * Describes one companion ad's size, duration and static resource; only status can change after
 * construction.
 */
package com.sky.core.player.addon.common.ads

data class CompanionAdData(
    val name: String?,
    val identifier: String?,
    val duration: String,
    val durationInSeconds: Float,
    val width: Int,
    val height: Int,
    val staticResource: String,
    val staticResourceCreativeType: String,
    var status: AdStatus
)
