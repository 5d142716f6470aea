/*
 * Auth response body: per-CDN token asset lists, empty when absent.
 */
package com.solroria.main.auth

data class MultiCdnAuthResponseJson(
    val akamai: List<MultiCdnAuthResponseAsset> = listOf(),
    val limelight: List<MultiCdnAuthResponseAsset> = listOf(),
    val centurylink: List<MultiCdnAuthResponseAsset> = listOf()
)
