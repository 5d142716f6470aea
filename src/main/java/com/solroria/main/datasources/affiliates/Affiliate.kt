package com.solroria.main.datasources.affiliates

/**
 * One affiliate station of the affiliates data source and the DMA code it serves.
 */
data class Affiliate(
    val dmaCode: Int? = null,
    val station: String? = null
)

/**
 * The affiliates document: its list of affiliates.
 */
data class AffiliateList(
    val affiliates: List<Affiliate> = emptyList()
)
