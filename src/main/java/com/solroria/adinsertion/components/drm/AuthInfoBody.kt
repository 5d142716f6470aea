/*
 * Authentication fields kept from code shrinking; every field is optional and defaults to null.
 */
package com.solroria.adinsertion.components.drm

import androidx.annotation.Keep

@Keep
data class AuthInfoBody(
    val authenticationType: String? = null,
    val requestorId: String? = null,
    val resourceId: String? = null,
    val token: String? = null
)
