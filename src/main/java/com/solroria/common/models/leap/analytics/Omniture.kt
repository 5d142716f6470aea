/*
 * Holds seven nullable strings with no defaults, so every constructor argument must be passed,
 * even if null.
 */
package com.solroria.common.models.leap.analytics

data class Omniture(
    val accountId: String?,
    val charSet: String?,
    val visitorNamespace: String?,
    val trackingServer: String?,
    val trackingServerSecure: String?,
    val dc: String?,
    val playerName: String?
)
