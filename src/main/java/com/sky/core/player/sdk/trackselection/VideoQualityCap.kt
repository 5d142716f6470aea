/*
 * Defines the public, parcelable set of video quality caps: no cap, a bitrate ceiling, a
 * resolution ceiling, or a DRM wrapper. The wrapper pairs one of those caps with a security level
 * and an optional minimum HDCP version. It validates itself on construction through
 * ensureCapIsSimple, so a DRM wrapper can never hold another DRM wrapper, which keeps unwrapping
 * one level deep. The nested enums translate platform values: a security level string into
 * Software or Hardware, and a CvHdcpLevel into an HDCP version.
 */
package com.sky.core.player.sdk.trackselection

import android.annotation.SuppressLint
import android.os.Parcelable
import com.sky.core.player.sdk.util.CvHdcpLevel
import kotlinx.parcelize.Parcelize

/**
 * Describes a video quality "cap" - ie, the upper bound on the video quality allowed for video playback.
 *
 * Supports capping by:
 * - Bitrate (see [VideoQualityCap.MaxBitrateCap])
 * - Resolution (see [VideoQualityCap.MaxResolutionCap])
 *
 * @property None applies no cap.
 * @property MaxBitrateCap Caps the upper bound of the video bitrate to the specified value, bits per second.
 * @property MaxResolutionCap Caps the upper bound of the video resolution to the specified width and height pixel values.
 * @property DrmCapabilityVideoQualityCap Helper implementation that allows you to specify a cap, and a DRM security
 *      level threshold.
 */
@SuppressLint("UnsafeOptInUsageError")
sealed class VideoQualityCap : Parcelable {

    @Parcelize
    data object None : VideoQualityCap()

    /**
     * [VideoQualityCap] option that caps the upper bound of the video bitrate to the specified value, bits per second.
     */
    @Parcelize
    data class MaxBitrateCap(val maxVariantBps: Int) : VideoQualityCap()

    /**
     * [VideoQualityCap] option that caps the upper bound of the video resolution to the specified width and height pixel values.
     */
    @Parcelize
    data class MaxResolutionCap(
        val widthPixels: Int? = null,
        val heightPixels: Int,
    ) : VideoQualityCap()

    /**
     * Helper [VideoQualityCap] option that allows you to specify a cap, and a DRM security level threshold.
     * The wrapped [videoQualityCap] must not itself be a [DrmCapabilityVideoQualityCap].
     */
    @Parcelize
    data class DrmCapabilityVideoQualityCap(
        val drmSecurityLevel: DrmSecurityLevel,
        val minHdcpVersion: HdcpVersion?,
        val videoQualityCap: VideoQualityCap,
    ) : VideoQualityCap() {

        /**
         * Runs on every construction, so passing a DRM wrapper as videoQualityCap throws
         * IllegalArgumentException with a message naming videoQualityCap.
         */
        init {
            videoQualityCap.ensureCapIsSimple("videoQualityCap")
        }

        enum class DrmSecurityLevel {
            Software,
            Hardware;

            companion object {
                /**
                 * Returns the appropriate [DrmSecurityLevel], if the specified [hwValue] is a known value, otherwise null.
                 */
                fun fromHwValue(hwValue: String): DrmSecurityLevel? = when (hwValue) {
                    "L1" -> Hardware

                    "L2",
                    "L3",
                    -> Software

                    else -> null
                }
            }
        }

        enum class HdcpVersion {
            HDCP_V1,
            HDCP_V2,
            HDCP_V2_1,
            HDCP_V2_2,
            HDCP_V2_3;

            companion object {
                /**
                 * Levels that carry no version, such as none, unknown or no digital output, give
                 * null. Because the when is exhaustive, a new CvHdcpLevel value will not compile
                 * until it is mapped here.
                 */
                fun fromHdcpLevel(level: CvHdcpLevel): HdcpVersion? = when (level) {
                    CvHdcpLevel.HDCP_V1 -> HdcpVersion.HDCP_V1
                    CvHdcpLevel.HDCP_V2 -> HdcpVersion.HDCP_V2
                    CvHdcpLevel.HDCP_V2_1 -> HdcpVersion.HDCP_V2_1
                    CvHdcpLevel.HDCP_V2_2 -> HdcpVersion.HDCP_V2_2
                    CvHdcpLevel.HDCP_V2_3 -> HdcpVersion.HDCP_V2_3

                    CvHdcpLevel.HDCP_LEVEL_UNKNOWN,
                    CvHdcpLevel.HDCP_NONE,
                    CvHdcpLevel.HDCP_NO_DIGITAL_OUTPUT,
                    -> null
                }
            }
        }
    }

    companion object {
        /**
         * A cap 72 pixels tall with no width bound.
         */
        val DEFAULT_MIN_VIDEO_QUALITY_CAP = MaxResolutionCap(heightPixels = 72)

        @SuppressLint("UnsafeOptInUsageError")
        internal fun VideoQualityCap.ensureCapIsSimple(errMsgCapName: String): Unit = when {
            this is DrmCapabilityVideoQualityCap -> throw IllegalArgumentException(
                "$errMsgCapName cannot be a DrmCapabilityVideoQualityCap!",
            )

            else -> Unit
        }
    }
}
