/*
 * Formats quality caps and their origins as the strings carried by analytics events.
 */
@file:JvmName("VideoQualityCapAnalyticsManagerKt")

package com.sky.core.player.sdk.trackselection

import com.sky.core.player.sdk.trackselection.CapOrigin.CoordinatedCdn
import com.sky.core.player.sdk.trackselection.CapOrigin.DrmSecurityLevel
import com.sky.core.player.sdk.trackselection.CapOrigin.ExternalDisplayDetection
import com.sky.core.player.sdk.trackselection.CapOrigin.ForcedSoftwareDecoding
import com.sky.core.player.sdk.trackselection.CapOrigin.MobileThrottling
import com.sky.core.player.sdk.trackselection.CapOrigin.User
import com.sky.core.player.sdk.trackselection.InternalQualityCap.MaxBitrateCap
import com.sky.core.player.sdk.trackselection.InternalQualityCap.MaxResolutionCap

/**
 * No cap gives "none", and a bitrate gives its bare bits per second. A resolution gives its height
 * with a "p" suffix, prefixed by the width when one is set: width 1280 and height 720 give
 * "1280x720p".
 */
internal fun toEventValue(cap: InternalQualityCap?): String = when (cap) {
    null -> "none"
    is MaxBitrateCap -> "${cap.bitsPerSecond}"
    is MaxResolutionCap -> {
        if (null == cap.maxWidth) "${cap.maxHeight}p"
        else "${cap.maxWidth}x${cap.maxHeight}p"
    }
}

/**
 * The when has no else branch, so every origin must be mapped here. The three security-related
 * origins share one reason.
 */
fun CapOrigin.toEventReason(): String = when (this) {
    User -> "User Configured Cap"
    CoordinatedCdn -> "Coordinated Bitrate Cap"
    MobileThrottling -> "Mobile Network Throttle"
    DrmSecurityLevel,
    ForcedSoftwareDecoding,
    ExternalDisplayDetection -> "Security Enforced Cap"
}
