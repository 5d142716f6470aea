/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): the DRM
 * system and licence settings of a playback.
 */
package com.comcast.helio.drm

import androidx.media3.common.C
import java.util.UUID

enum class KeySystem(val uuid: UUID) {
    Widevine(C.WIDEVINE_UUID),
    PlayReady(C.PLAYREADY_UUID);

    companion object {
        fun fromUuid(uuid: UUID): KeySystem? = entries.firstOrNull { it.uuid == uuid }
    }
}

/**
 * [licenceAcquisitionUrlOverride]: the licence server (instead of the one the manifest names);
 * [extraHeaders]: sent with each licence request; [offlineLicense]: the key set id of a stored
 * (downloaded) licence; [forceSoftwareBackedDecoding]: prefer software-secure decoding.
 */
data class DrmConfig(
    val keySystem: KeySystem,
    val licenceAcquisitionUrlOverride: String? = null,
    val extraHeaders: Map<String, String> = emptyMap(),
    val offlineLicense: ByteArray? = null,
    val forceSoftwareBackedDecoding: Boolean = false,
)
