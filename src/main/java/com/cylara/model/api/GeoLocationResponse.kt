/*
 * Top-level geo reply. requestInfo is null when the JSON omits it.
 */
package com.cylara.model.api

import kotlinx.serialization.Serializable

@Serializable
data class GeoLocationResponse(
    val requestInfo: RequestInfo? = null
)
