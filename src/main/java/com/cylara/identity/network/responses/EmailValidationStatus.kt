/*
 * Serializable email validation result whose address becomes null when the input omits it.
 */
package com.cylara.identity.network.responses

import kotlinx.serialization.Serializable

@Serializable
public data class EmailValidationStatus(
    override val status: String,
    public val address: String? = null
) : EmailValidationStatusModel
