/*
 * Five serializable link strings without defaults, so decoding needs every field present.
 */
package com.cylara.identity.config

import kotlinx.serialization.Serializable

@Serializable
data class LinksConfig(
    val privacy: String,
    val terms: String,
    val support: String,
    val resetPassword: String,
    val videoPrivacyPolicy: String,
)
