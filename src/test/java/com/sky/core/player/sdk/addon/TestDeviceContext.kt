/*
 * Supplies fixed identity and version strings to any addon that reads a DeviceContext, so those
 * values are the same on every run.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.DeviceContext

/** The device the addon tests run on. */
internal object TestDeviceContext : DeviceContext {
    override val userAgent = "TestPlayer/1.0"
    override val platformName = "Android"
    override val applicationBundleId = "app"
    override val applicationBuildId = "1"
    override val applicationName = "app"
    override val applicationVersion = "1.0"
    override val playerName = "player"
    override val playerVersion = "1"
    override val sdkName = "sdk"
    override val sdkVersion = "1"
}
