/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): the
 * device's DRM (an android MediaDrm) as helio reads it.
 */
package com.comcast.helio.drm

import android.media.MediaDrm

class MediaDrmWrapper(private val mediaDrm: MediaDrm) {
    /** The DRM property [name] (for example "securityLevel"), or null when the device does not have it. */
    fun getPropertyString(name: String): String? = runCatching { mediaDrm.getPropertyString(name) }.getOrNull()
}

/**
 * Whether [keySystem]'s keys are decoded in hardware on this device: for Widevine, security level
 * L1; the stand-in knows no such property for PlayReady, which it counts as software.
 */
fun isHardwareBackedDrmKeyDecoding(keySystem: KeySystem, mediaDrm: MediaDrmWrapper): Boolean = when (keySystem) {
    KeySystem.Widevine -> mediaDrm.getPropertyString("securityLevel") == "L1"
    KeySystem.PlayReady -> false
}
