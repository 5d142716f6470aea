/*
 * Holds one CDN asset: its token, tokenized URL and original source URL.
 */
package com.solroria.adinsertion.auth

class MultiCdnAuthResponseAsset(val token: String,
                                val tokenizedUrl: String,
                                val sourceUrl: String)
