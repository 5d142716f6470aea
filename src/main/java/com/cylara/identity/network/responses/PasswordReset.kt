/*
 * Serializable record of tag, type and token; all three are required and private.
 */
package com.cylara.identity.network.responses

import kotlinx.serialization.Serializable

@Serializable
public data class PasswordReset(
    private val tag: String,
    private val type: String,
    private val token: String
)
