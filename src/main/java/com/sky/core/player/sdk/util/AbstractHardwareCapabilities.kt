/*
 * Builds the list of colour spaces the default display can show. SDR is always included. On API N
 * and later, the display's HDR types are added as SupportedColorSpace values, except when
 * Hacks.isAmazonFireTVDevice accepts the device and its HDMI HDR system property is set to forced
 * SDR. The display and the property are read again on every access, so the list follows the
 * current HDMI state. The result is de-duplicated and sorted by priority.
 */
package com.sky.core.player.sdk.util

import android.content.Context
import android.os.Build
import android.view.Display
import androidx.core.hardware.display.DisplayManagerCompat
import com.comcast.helio.hacks.Hacks
import com.sky.core.player.sdk.common.SupportedColorSpace

internal abstract class AbstractHardwareCapabilities(
    private val context: Context,
    private val displayManager: DisplayManagerCompat,
    private val systemPropertiesProvider: SystemPropertiesProvider,
    private val sdkChecker: SdkChecker
) : HardwareCapabilities {

    private val display: Display? get() = displayManager.getDisplay(Display.DEFAULT_DISPLAY)

    private val isHdmiHdrDisabled: Boolean
        get() =
            Hacks.isAmazonFireTVDevice(context) &&
            systemPropertiesProvider[HDMI_SYS_PROPERTY] == HDMI_HDR_ENABLE_SYS_PROPERTY_FORCED_SDR

    override val hardwareSupportedColorSpaces: List<SupportedColorSpace>
        get() = mutableListOf(SupportedColorSpace.SDR).apply {
            if (sdkChecker.isAboveOrEquals(Build.VERSION_CODES.N) &&
                isHdmiHdrDisabled.not()
            ) {
                display?.let {
                    addAll(
                        it.hdrCapabilities.supportedHdrTypes
                            .map { hdrType ->
                                when (hdrType) {
                                    HDR_TYPE_DOLBY_VISION -> SupportedColorSpace.DOLBY_VISION
                                    // HDR10 and HDR10+ both map to HDR_10. A display reporting
                                    // both yields one HDR_10 entry after distinct(), and unknown
                                    // types collapse into the SDR entry already present.
                                    HDR_TYPE_HDR10, HDR_TYPE_HDR10_PLUS -> SupportedColorSpace.HDR_10
                                    else -> SupportedColorSpace.SDR
                                }
                            }
                    )
                }
            }
        }
            .distinct()
            .sortedBy { it.priority }

    private companion object {
        const val HDMI_SYS_PROPERTY = "persist.sys.hdmi.hdr.enable"
        const val HDMI_HDR_ENABLE_SYS_PROPERTY_FORCED_SDR = "forcedsdr"
        const val HDR_TYPE_DOLBY_VISION = 1
        const val HDR_TYPE_HDR10 = 2
        const val HDR_TYPE_HDR10_PLUS = 4
    }
}
