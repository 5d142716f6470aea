/*
 * Immutable holder of device hardware, OS and identifier strings, passed unchanged into each SDK
 * wrapper.
 */
package com.sky.core.player.sdk.addon.ocellus.config

data class OcellusDeviceConfiguration(
    val manufacturer: String,
    val brand: String,
    val model: String,
    val osVersion: String,
    val osName: String,
    val platformName: String,
    val deviceId: String,
)
