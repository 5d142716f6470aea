/*
 * Holds an optional name and URL for a CDN entry.
 */
package com.solroria.main.auth.model

data class TgsRequestCdn(
    val name: String?,
    val url: String?
)
