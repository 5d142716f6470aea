/*
 * The bitrate a cap limits video to, if it is a bitrate cap (a DRM-conditional cap counts by the
 * cap it wraps); null for no cap or a resolution cap.
 */
package com.sky.core.player.sdk.trackselection

fun VideoQualityCap.maxBitrateOrNull(): Int? = when (this) {
    is VideoQualityCap.MaxBitrateCap -> maxVariantBps
    is VideoQualityCap.DrmCapabilityVideoQualityCap -> videoQualityCap.maxBitrateOrNull()
    else -> null
}
