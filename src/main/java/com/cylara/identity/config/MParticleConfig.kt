/*
 * Serializable API key and secret, both private and required when decoding.
 */
package com.cylara.identity.config

import kotlinx.serialization.Serializable

@Serializable
data class MParticleConfig(
    private val apiKey: String,
    private val apiSecret: String,
)
