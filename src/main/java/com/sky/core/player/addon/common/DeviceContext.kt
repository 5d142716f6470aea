/*
 * What the addons know of the device, the app and the player they run in.
 */
package com.sky.core.player.addon.common

interface DeviceContext {
    val userAgent: String
    val platformName: String
    val applicationBundleId: String
    val applicationBuildId: String
    val applicationName: String
    val applicationVersion: String
    val playerName: String
    val playerVersion: String
    val sdkName: String
    val sdkVersion: String
}
