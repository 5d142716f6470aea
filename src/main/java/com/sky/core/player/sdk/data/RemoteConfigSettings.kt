package com.sky.core.player.sdk.data

/** Where the SDK fetches its remote configuration from ([baseUrl] + /android/<version>/configuration.json). */
data class RemoteConfigSettings(val baseUrl: String)
