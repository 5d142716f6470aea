/*
 * Reads DRM security and HDCP capabilities from a MediaDrm instance and turns HDCP answers into
 * CvHdcpLevel values. On API 28 and above the HDCP levels come from integer codes, looked up in a
 * map that grows on API 29. Older devices read string properties, which are matched against a
 * fixed list instead. Every read path catches failures, so callers get an empty string or
 * HDCP_LEVEL_UNKNOWN rather than an exception.
 */
package com.sky.core.player.sdk.util

import android.media.MediaDrm
import android.os.Build
import androidx.annotation.RequiresApi
import com.sky.core.player.sdk.cvLogger.CvLog

class MediaDrmCapabilities(
    private val mediaDrm: MediaDrm,
    private val sdkChecker: SdkChecker
) {

    private val tag = MediaDrmCapabilities::class.java.simpleName

    companion object {
        const val EMPTY_MEDIA_DRM_PROP = ""
        const val WIDEVINE_L1 = "L1"
    }

    /**
     * A failed property read is logged and returns EMPTY_MEDIA_DRM_PROP, so this never throws to
     * its callers.
     */
    private fun getPropertyFromMediaDrm(propertyName: String): String {
        return try {
            mediaDrm.getPropertyString(propertyName)
        } catch (e: Exception) {
            CvLog.e(tag, e) { "Failed to read MediaDrm property $propertyName" }
            EMPTY_MEDIA_DRM_PROP
        }!!
    }

    /**
     * The value is read again from MediaDrm on every access and is never cached.
     */
    val hardwareDrmSecurityLevel: String get() = getPropertyFromMediaDrm("securityLevel")

    /**
     * These are the only levels a pre-P string property can resolve to, apart from "Disconnected".
     */
    private val hdcpListApi27OrLess = listOf(
        CvHdcpLevel.HDCP_V1,
        CvHdcpLevel.HDCP_V2,
        CvHdcpLevel.HDCP_V2_1,
        CvHdcpLevel.HDCP_V2_2
    )

    /**
     * Maps MediaDrm's integer HDCP codes to levels. For example, code 5 gives HDCP_V2_2.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    private val hdcpMapApi28 = mapOf(
        0 to CvHdcpLevel.HDCP_LEVEL_UNKNOWN,
        1 to CvHdcpLevel.HDCP_NONE,
        2 to CvHdcpLevel.HDCP_V1,
        3 to CvHdcpLevel.HDCP_V2,
        4 to CvHdcpLevel.HDCP_V2_1,
        5 to CvHdcpLevel.HDCP_V2_2,
        Int.MAX_VALUE to CvHdcpLevel.HDCP_NO_DIGITAL_OUTPUT,
    )

    /**
     * This map must be declared after hdcpMapApi28, because createApi29Map copies that map during
     * construction and would otherwise see it uninitialised.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private val hdcpMapApi29 = createApi29Map()

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun createApi29Map(): Map<Int, CvHdcpLevel> {
        return buildMap {
            putAll(hdcpMapApi28)
            put(6, CvHdcpLevel.HDCP_V2_3)
        }
    }

    /**
     * "Disconnected" is checked first. Any other string goes to the first listed level whose level
     * equals it, and strings with no match become HDCP_LEVEL_UNKNOWN.
     */
    private fun obtainHdcpApi27AndLess(result: String): CvHdcpLevel {
        if (result == "Disconnected") {
            return CvHdcpLevel.HDCP_NO_DIGITAL_OUTPUT
        }
        return hdcpListApi27OrLess.firstOrNull {
            it.level == result
        } ?: CvHdcpLevel.HDCP_LEVEL_UNKNOWN

    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun obtainHdcpCode(api: () -> Int): CvHdcpLevel {
        return try {
            val hdcpApiCode = api()
            if (sdkChecker.isAboveOrEquals(Build.VERSION_CODES.Q)) {
                hdcpMapApi29[hdcpApiCode] ?: CvHdcpLevel.HDCP_LEVEL_UNKNOWN
            } else {
                hdcpMapApi28[hdcpApiCode] ?: CvHdcpLevel.HDCP_LEVEL_UNKNOWN
            }
        } catch (e: Exception) {
            CvLog.e(tag) { "Failed to obtain HDCP level from MediaDrm" }
            CvHdcpLevel.HDCP_LEVEL_UNKNOWN
        }
    }

    /**
     * Reads the HDCP level of the current connection: through the integer API on P and above, or
     * through the "hdcpLevel" string property below P.
     */
    val hardwareHDCPLevel: CvHdcpLevel
        get() = if (sdkChecker.isAboveOrEquals(Build.VERSION_CODES.P)) {
            obtainHdcpCode {
                mediaDrm.connectedHdcpLevel
            }
        } else {
            obtainHdcpApi27AndLess(getPropertyFromMediaDrm("hdcpLevel"))
        }

    /**
     * Works the same way as hardwareHDCPLevel, but reads the maximum supported level instead of
     * the connected one.
     */
    val hardwareMaxHDCPLevel: CvHdcpLevel
        get() = if (sdkChecker.isAboveOrEquals(Build.VERSION_CODES.P)) {
            obtainHdcpCode {
                mediaDrm.maxHdcpLevel
            }
        } else {
            obtainHdcpApi27AndLess(getPropertyFromMediaDrm("maxHdcpLevel"))
        }
}
