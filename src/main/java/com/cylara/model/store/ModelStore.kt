package com.cylara.model.store

import com.fasterxml.jackson.databind.ObjectMapper
import com.calrara.streamsentrycore.config.StreamSentryConfiguration
import com.cylara.application.NBCApplication
import com.cylara.model.structures.ApiResponse
import com.cylara.model.structures.BrandingConfig
import com.cylara.model.structures.Config
import com.cylara.model.modules.LiveAudio
import com.cylara.model.structures.LiveResponse
import com.cylara.utils.ConfigLoader

/**
 * Holds the in-memory feed cache, the config and branding data loaded from disk, and the most
 * recent live response.
 */
class ModelStore(objectMapper: ObjectMapper, application: NBCApplication) {
    

    /*
    |--------------------------------------------------------------------------
    | CACHE
    | Map of data saved in memory.
    |--------------------------------------------------------------------------
    */

    data class ResponseData<out T : ApiResponse?>(val response: T?,
                                                  val lastUpdated: String?,
                                                  val discardEtag: () -> Unit,
                                                  var error: Throwable? = null)

    private val CACHE_LIMIT = 5
    /**
     * Used to store cached data
     */
    val feeds = object : LinkedHashMap<String, ResponseData<ApiResponse>>() {
        // Invoked after every insertion. discardEtag runs on the eldest entry each time, even when
        // nothing is evicted, so the eldest feed loses its ETag once the cache holds two or more
        // entries.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ResponseData<ApiResponse>>?): Boolean {
            eldest?.value?.discardEtag?.invoke()
            // Evicts only once a sixth entry arrives, keeping at most CACHE_LIMIT (5) feeds.
            return size > CACHE_LIMIT
        }
    }

    /** Holds all the information related to the Config JSON file **/
    var appConfig = ConfigLoader.loadFromDisk() ?: Config()
    /**
     * Falls back to an empty BrandingConfig, so lookups return null rather than failing when
     * nothing is on disk.
     */
    var brandingConfig = ConfigLoader.loadBrandingFromDisk() ?: BrandingConfig()

    /**
     * Stays null until a live response is assigned.
     */
    var liveData: LiveResponse? = null

    /**
     * The stream SDK's configuration for live video; empty until one is assigned.
     */
    var ssConfig: StreamSentryConfiguration = StreamSentryConfiguration()

    /**
     * The live audio stream of the latest live response, null without one.
     */
    val audioStream: LiveAudio?
        get() = liveData?.liveAudio
}
