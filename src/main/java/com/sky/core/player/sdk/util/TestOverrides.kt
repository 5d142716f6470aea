/*
 * Holds process-wide overrides for the DRM security level and the maximum HDCP level. A null field
 * means no override is set.
 */
package com.sky.core.player.sdk.util

internal class TestOverrides {

    enum class DrmSecurityLevelTestOverride(val hwValue: String) {
        L1("L1"),
        L2("L2"),
        L3("L3"),
    }

    var drmSecurityLevel: DrmSecurityLevelTestOverride? = null

    var maxHdcpLevel: CvHdcpLevel? = null

    companion object {
        val instance = TestOverrides()
    }
}
