/*
 * Describes one CDN video source: its URLs, CDN name, type, protection flag, and the weight and
 * default required by WeightedSource.
 */
package com.solroria.common.models.leap.videosources.cdn

import com.solroria.common.models.WeightedSource

data class CdnSource(
    val cbcsUrl: String? = null,
    val ctrUrl: String? = null,
    val cdn: String? = null,
    val type: String? = null,
    override val weight: Int? = null,
    override val default: Boolean? = null,
    val sourceUrl: String? = null,
    val contentProtection: Boolean? = null
) : WeightedSource
