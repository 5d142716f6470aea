package com.solroria.main.datasources.dma

/**
 * The viewer's location from the DMA data source: the DMA codes it falls in (the first one picks
 * the station) and the city.
 */
data class Dma(
    val dma: List<Int>? = null,
    val city: String? = null
)
