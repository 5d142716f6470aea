package com.solroria.main.auth.model

/**
 * What the app's PlayerEntitlement answers for a redirect: the entitlement token and resource
 * that the auth applier uses instead of the player vars' own, when present.
 */
data class EntitlementData(
    val token: String? = null,
    val resource: String? = null
)
