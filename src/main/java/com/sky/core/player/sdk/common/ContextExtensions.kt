package com.sky.core.player.sdk.common

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/** The kind of device the SDK runs on (it picks the device capability list). */
enum class DeviceType {
    ANDROID,
    ANDROIDTV,
    FIRETV,
}

/** An Amazon Fire TV (Amazon device with the Fire TV feature). */
val Context.isFireTV: Boolean
    get() = Build.MANUFACTURER.equals("Amazon", ignoreCase = true) &&
        packageManager.hasSystemFeature("amazon.hardware.fire_tv")

/** A TV device (leanback) other than a Fire TV. */
val Context.isAndroidTv: Boolean
    get() = !isFireTV && packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

fun Context.currentDeviceType(): DeviceType = when {
    isFireTV -> DeviceType.FIRETV
    isAndroidTv -> DeviceType.ANDROIDTV
    else -> DeviceType.ANDROID
}
