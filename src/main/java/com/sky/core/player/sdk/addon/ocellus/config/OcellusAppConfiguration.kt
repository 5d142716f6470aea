/*
 * Immutable holder of app, player and SDK name and version strings, passed into each SDK wrapper.
 */
package com.sky.core.player.sdk.addon.ocellus.config

data class OcellusAppConfiguration(
    val appVersion: String,
    val cvsdkVariant: String,
    val cvsdkVersion: String,
    val ocellusSdkVersion: String,
    val playerName: String,
    val playerVersion: String,
    val underlyingPlayerName: String,
)
