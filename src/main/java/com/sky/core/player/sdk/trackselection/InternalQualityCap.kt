/*
 * Converts the public video quality caps into an internal sealed form that holds either a bitrate
 * limit or a resolution limit. fromPublicCap maps bitrate and resolution caps directly and unwraps
 * a DRM wrapper by one level. It returns null for anything else, including None. Resolution caps
 * are ordered by height first, then by width.
 */
package com.sky.core.player.sdk.trackselection

internal sealed interface InternalQualityCap {
    data class MaxBitrateCap(val bitsPerSecond: Int) : InternalQualityCap {
        override fun toString(): String = "MaxBitrate($bitsPerSecond)"
    }

    data class MaxResolutionCap(val maxWidth: Int?, val maxHeight: Int) : InternalQualityCap, Comparable<MaxResolutionCap> {
        fun toPair(): Pair<Int?, Int> = maxWidth to maxHeight

        override fun toString(): String = "MaxResolution($maxWidth x $maxHeight)"

        /**
         * When heights are equal, width decides, and a cap with a width sorts below one without a
         * width, e.g. 1280x720 < nullx720 < 1920x1080.
         */
        override fun compareTo(other: MaxResolutionCap): Int = when {
            this.maxHeight != other.maxHeight -> this.maxHeight.compareTo(other.maxHeight)
            this.maxWidth == null && other.maxWidth == null -> 0
            this.maxWidth != null && other.maxWidth != null -> this.maxWidth.compareTo(other.maxWidth)
            this.maxWidth != null -> -1
            else -> 1
        }
    }

    companion object {
        fun fromPublicCap(publicCap: VideoQualityCap): InternalQualityCap? = when (publicCap) {
            is VideoQualityCap.MaxBitrateCap -> MaxBitrateCap(bitsPerSecond = publicCap.maxVariantBps)
            is VideoQualityCap.MaxResolutionCap -> MaxResolutionCap(maxWidth = publicCap.widthPixels, maxHeight = publicCap.heightPixels)

            is VideoQualityCap.DrmCapabilityVideoQualityCap -> publicCap
                .videoQualityCap
                .takeIf { it !is VideoQualityCap.DrmCapabilityVideoQualityCap }
                ?.let(::fromPublicCap)

            else -> null
        }
    }
}
