package com.sky.core.player.sdk.common

/**
 * How the DRM security level is chosen: the device's highest level, software decoding always,
 * or (AUTOMATIC) software decoding only on devices whose hardware DRM is revoked.
 */
enum class DrmSecurityLevelMode {
    AUTOMATIC,
    USE_MAX_DEVICE_LEVEL,
    FORCE_SW_DECODING,
}
