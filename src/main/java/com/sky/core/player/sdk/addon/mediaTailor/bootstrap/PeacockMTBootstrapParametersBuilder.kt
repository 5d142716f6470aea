/*
 * Assembles bootstrap request parameters from player, suppression and optional ad settings, always
 * as a POST with no headers.
 */
package com.sky.core.player.sdk.addon.mediaTailor.bootstrap

import com.sky.core.player.sdk.addon.networkLayer.HttpMethod

internal class PeacockMTBootstrapParametersBuilder(
    private val adsParams: Map<String, Any>?,
    private val playerParams: Map<String, Any>,
    private val adSuppressionStrategy: Map<String, Any>,
    private val vamParams: String? = null,
) {
    fun build(): MediaTailorBootstrapParameters {
        // The three fixed keys are always present; the optional keys below are added to this same
        // mutable map.
        val requestParameters =
            mutableMapOf<String, Any>(
                "playerParams" to playerParams,
                "availSuppression" to adSuppressionStrategy,
                "reportingMode" to "client",
            )
        // A null adsParams or vamParams leaves its key out entirely rather than mapping it to
        // null.
        adsParams?.let { params ->
            requestParameters["adsParams"] = params
        }
        vamParams?.let { params ->
            requestParameters["vamParams"] = params
        }
        return MediaTailorBootstrapParameters(
            requestParams = requestParameters,
            requestMethod = HttpMethod.post,
            headers = emptyMap(),
        )
    }
}
