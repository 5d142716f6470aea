/*
 * The security block of a Leap document: its auth settings, blackout id and free flag. Nothing in
 * the SDK reads it yet; it is parsed with the rest of the document.
 */
package com.solroria.common.models.leap.security

import com.solroria.common.models.leap.Auth

data class Security(
    val auth: Auth? = null,
    val blackoutId: String? = null,
    val free: Boolean? = null
)
