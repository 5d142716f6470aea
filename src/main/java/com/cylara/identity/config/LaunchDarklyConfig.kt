/*
 * Serializable settings whose fields are all private and defaulted, so missing fields still
 * decode; the start wait defaults to 15 seconds.
 */
package com.cylara.identity.config

import kotlinx.serialization.Serializable

@Serializable
data class LaunchDarklyConfig(
    private val primaryKey: String = "",
    private val secondaryKeys: Map<String, String> = mapOf(),
    private val useDefaultInstance: Boolean = false,
    private val startWaitSeconds: Int = 15
)
