/*
 * Groups CDN sources into user-select, primary and backup lists, each nullable.
 */
package com.solroria.common.models.leap.videosources.cdn

data class CdnSources(
    val userSelect: List<CdnSource>? = null,
    val primary: List<CdnSource>? = null,
    val backup: List<CdnSource>? = null
)
