/*
 * One CDN asset: its token, source URL and tokenized URL.
 */
package com.solroria.main.auth

data class MultiCdnAuthResponseAsset(
    val token: String,
    val tokenizedUrl: String,
    val sourceUrl: String
)
