/*
 * Names a non-linear ad with its variants; status can change after construction.
 */
package com.sky.core.player.addon.common.ads

data class NonLinearAdData(
    val name: String?,
    val identifier: String?,
    val variants: List<NonLinearAdVariant>,
    var status: AdStatus
)
