/*
 * Builds an ad request URL from a video ads configuration response. The secondary constructor
 * copies the IPv4 base URL, the global parameters, the key-values and the optional slot parameters
 * into private maps. The requestUrl getter then assembles these into a URL again each time it is
 * read. With only the primary constructor, all of that state stays empty.
 */
package com.sky.core.player.sdk.addon.freewheel.data

import com.sky.core.player.addon.common.internal.util.URLEncoder
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.playout.flatten

internal class FreewheelRequestParams(private val urlEncoder: URLEncoder, private val timeout: Long) {

    private var baseUrl = ""
    private val globalParameters = mutableMapOf<String, String>()
    private val keyValues = mutableMapOf<String, String>()
    private val slotParameters = mutableMapOf<String, VideoAdsConfigurationResponse.SlotParametersValue>()

    constructor(
        vacResponse: VideoAdsConfigurationResponse,
        timeout: Long,
        urlEncoder: URLEncoder
    ) : this(urlEncoder, timeout) {
        baseUrl = vacResponse.baseUrlIpv4
        globalParameters.putAll(vacResponse.globalParameters)
        keyValues.putAll(vacResponse.keyValues)
        vacResponse.slotParameters?.let {
            slotParameters.putAll(it)
        }
    }

    /**
     * The base URL is followed by three encoded sections joined by semicolons: global parameters,
     * key-values, then slot parameters flattened with flatten(false). Each section is given
     * preEncodedParameters so the encoder can treat those names differently.
     */
    val requestUrl: String
        get() = "$baseUrl${
            urlEncoder.mapToEncodeString(globalParameters, preEncodedParameters)
        };${
            urlEncoder.mapToEncodeString(keyValues, preEncodedParameters)
        };${
            urlEncoder.mapToEncodeString(
                slotParameters.flatten(false), preEncodedParameters
            )
        }"

    companion object {
        private val preEncodedParameters = arrayOf("amznslots")
    }
}
