/*
 * Bundles the request body, HTTP method and headers for one bootstrap call.
 */
package com.sky.core.player.sdk.addon.mediaTailor.bootstrap

import com.sky.core.player.sdk.addon.networkLayer.HttpMethod

data class MediaTailorBootstrapParameters(
    val requestParams: Map<String, Any>,
    val requestMethod: HttpMethod,
    val headers: Map<String, Any>,
)
