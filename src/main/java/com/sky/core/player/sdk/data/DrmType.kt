package com.sky.core.player.sdk.data

/**
 * DRM system a playout asks for (OVP `protection.type`).
 */
enum class DrmType {
    None,
    Widevine,
    PlayReady,
    VGC,
}
