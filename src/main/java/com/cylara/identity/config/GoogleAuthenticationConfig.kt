package com.cylara.identity.config

import kotlinx.serialization.Serializable

/**
 * Google third-party authentication configuration.
 */
@Serializable
data class GoogleAuthenticationConfig(
    /**
     * The client ID of the application on the Google SDK end.
     */
    val clientId: String,

    /**
     * The client type of the application on the Google SDK end.
     */
    val clientType: String? = null,
)
