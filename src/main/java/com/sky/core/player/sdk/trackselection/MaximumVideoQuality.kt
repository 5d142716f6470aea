/*
 * Carries an upper bitrate bound and an upper resolution bound, each as a nullable (origin, cap) pair,
 * plus a clearBuffer flag. Equality and hashing cover all three fields, and a null pair hashes to
 * zero.
 */
package com.sky.core.player.sdk.trackselection

internal class MaximumVideoQuality(
    val maxBitrate: Pair<CapOrigin, InternalQualityCap.MaxBitrateCap>?,
    val maxResolution: Pair<CapOrigin, InternalQualityCap.MaxResolutionCap>?,
    val clearBuffer: Boolean,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MaximumVideoQuality) return false

        if (maxBitrate != other.maxBitrate) return false
        if (maxResolution != other.maxResolution) return false
        if (clearBuffer != other.clearBuffer) return false

        return true
    }

    override fun hashCode(): Int {
        var result = maxBitrate.hashCode()
        result = 31 * result + maxResolution.hashCode()
        result = 31 * result + (if (clearBuffer) 1 else 0)
        return result
    }

    override fun toString() = "MaximumVideoQuality(maxBitrate=$maxBitrate, maxResolution=$maxResolution, clearBuffer=$clearBuffer)"

}
