/*
 * Holds one VMAP non-linear creative and converts it to a NonLinearAdVariant, turning a missing
 * type into an empty string and missing sizes into zero; clickUrl is not passed on.
 */
package com.sky.core.player.sdk.addon.freewheel.data

import com.sky.core.player.addon.common.ads.NonLinearAdVariant

internal data class VmapNonLinearAdCreative(
    val url: String,
    val type: String?,
    val width: Int?,
    val height: Int?,
    val clickUrl: String?,
) {

    fun toNonLinearAdVariant(): NonLinearAdVariant {
        return NonLinearAdVariant(
            uri = url,
            type = type ?: "",
            width = width ?: 0,
            height = height ?: 0,
        )
    }
}
