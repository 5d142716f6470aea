/*
 * The name and version of the player engine, for analytics.
 */
package com.sky.core.player.addon.common.internal.data

data class PlayerMetadata(
    val vendorPlayerName: String?,
    val vendorPlayerVersion: String?,
)
