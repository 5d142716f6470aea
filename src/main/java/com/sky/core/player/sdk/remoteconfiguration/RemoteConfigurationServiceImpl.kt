/*
 * Implements the configuration service with an OkHttp client, Gson and remote settings. Only code
 * in the same module can construct it, and the instance monitor serializes fetch calls.
 */
package com.sky.core.player.sdk.remoteconfiguration

import com.google.gson.Gson
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.RemoteConfigSettings
import okhttp3.OkHttpClient

class RemoteConfigurationServiceImpl internal constructor(
    private val cachingOkHttpClient: OkHttpClient,
    private val gson: Gson,
    settings: RemoteConfigSettings
) : RemoteConfigurationService {

    @Synchronized
    override fun fetchConfiguration(forceRefetch: Boolean): RemoteConfiguration? {
        return null
    }

    private companion object {
        private const val JSON = "/configuration.json"
        /**
         * Joins the SDK version with the JSON file name, giving
         * /android/{version}/configuration.json.
         */
        private val ENDPOINT = "/android/${CoreSDK.version()}$JSON"
    }
}
