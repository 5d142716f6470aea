/*
 * Describes the device family the app runs on, carrying a platform name, an advertising-id type, a
 * form label and the build model. The companion detects the current kind once from Build values
 * and caches it, while withPlatform maps a platform string to a kind.
 */
package com.solroria.common.constants

import android.os.Build

enum class DeviceKind(platform: String, deviceType: String, form: String) {
        ANDROID("android", "google_advertising_id", "mobile"),
        FIRETV("firetv", "amazon_advertising_id", "firetv"),
        // For pre-KitKat Android devices
        ANDROID_PRE_KITKAT("android", "android_id", "mobile");

    /**
     * The platform name this DeviceKind represents
     */
    val platform: String;
    val deviceType: String;
    val model: String;
    var form: String;

    companion object {
        private var thisDevice: DeviceKind? = null
        val thisDeviceKind: DeviceKind
            get() {
                if (thisDevice != null) return thisDevice as DeviceKind
                // A brand equal to "amazon" ignoring case, or a model containing "AFT", gives
                // FIRETV; everything else gives ANDROID, so this path never picks
                // ANDROID_PRE_KITKAT.
                thisDevice =
                    if (Build.BRAND.equals("amazon", ignoreCase=true)) FIRETV else
                        if (Build.MODEL.contains("AFT")) FIRETV else ANDROID

                return thisDevice as DeviceKind
            }

        /**
         * A null platform or any value other than "firetv", ignoring case, maps to ANDROID.
         */
        fun withPlatform(platform: String?) =
            platform?.let {
                when {
                    it.equals("firetv", ignoreCase = true) -> FIRETV
                    else -> ANDROID
                }
            } ?: ANDROID
    }

    init {
        this.platform = platform;
        this.deviceType = deviceType;
        // Read as each constant is initialised, so every constant carries the same model string.
        this.model = Build.MODEL;
        this.form = form;
    }
}
