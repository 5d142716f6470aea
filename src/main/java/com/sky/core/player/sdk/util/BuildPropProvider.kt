package com.sky.core.player.sdk.util

import android.os.Build

/** The device's build properties, matched against device capability lists. */
interface BuildPropProvider {
    val manufacturer: String?
    val device: String?
    val model: String?
    val product: String?

    /** Hardware id of the device. */
    fun hwid(): String?
}

/** Reads the properties from android.os.Build. */
class BuildPropProviderImpl : BuildPropProvider {
    override val manufacturer: String? get() = Build.MANUFACTURER
    override val device: String? get() = Build.DEVICE
    override val model: String? get() = Build.MODEL
    override val product: String? get() = Build.PRODUCT
    override fun hwid(): String? = Build.HARDWARE
}
