/*
 * Implements the configuration service with an OkHttp client, Gson and remote settings: it fetches
 * /android/{version}/configuration.json from the settings' base URL. Only code
 * in the same module can construct it, and the instance monitor serializes fetch calls.
 */
package com.sky.core.player.sdk.remoteconfiguration

import com.google.gson.Gson
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.RemoteConfigSettings
import com.sky.core.player.sdk.remoteconfiguration.exception.RemoteConfigurationException
import java.io.IOException
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request

class RemoteConfigurationServiceImpl internal constructor(
    private val cachingOkHttpClient: OkHttpClient,
    private val gson: Gson,
    private val settings: RemoteConfigSettings
) : RemoteConfigurationService {

    private val url = settings.baseUrl.trimEnd('/') + ENDPOINT

    /**
     * GETs the configuration from the settings' base URL (forceRefetch asks past the HTTP cache):
     * a success is parsed as REMOTE, an HTTP error or a failed request throws Unknown with its
     * status, and no base URL keeps the current configuration (null).
     */
    @Synchronized
    override fun fetchConfiguration(forceRefetch: Boolean): RemoteConfiguration? {
        if (settings.baseUrl.isBlank()) return null
        val request = Request.Builder().url(url)
            .apply { if (forceRefetch) cacheControl(CacheControl.FORCE_NETWORK) }
            .build()
        try {
            cachingOkHttpClient.newCall(request).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) {
                    throw RemoteConfigurationException.Unknown(RemoteConfiguration.Source.REMOTE, response.code, null, url)
                }
                return RemoteConfiguration.deserialize(gson, body.byteStream(), RemoteConfiguration.Source.REMOTE, url, response.code)
            }
        } catch (exception: IOException) {
            throw RemoteConfigurationException.Unknown(RemoteConfiguration.Source.REMOTE, null, exception, url)
        }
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
