/*
 * Color spaces with a numeric priority, Dolby Vision lowest; the two non-SDR entries count as high
 * dynamic range.
 */
package com.sky.core.player.sdk.common

enum class SupportedColorSpace constructor(
    val priority: Int,
    private val value: String
) {
    DOLBY_VISION(1, "DOLBYVISION"),

    HDR_10(2, "HDR10"),

    SDR(3, "SDR");

    private val isHighDynamicRange by lazy {
        this === DOLBY_VISION || this === HDR_10
    }
}
