package com.sky.core.player.sdk.data

/** The app that embeds the SDK (reported to analytics and ad servers). */
data class ApplicationData(
    val appName: String,
    val appVersion: String?,
    val appBundle: String,
    val packageVersion: String,
)
