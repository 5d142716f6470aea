/*
 * Request details from the geo reply. ip defaults to null when absent.
 */
package com.cylara.model.api

import kotlinx.serialization.Serializable

@Serializable
data class RequestInfo(
    val ip: String? = null,
)
