package com.solroria.common.models

/**
 * Data class for pairing an idx with its associated WeightedSource.
 */
data class IndexedWeightedSource<T : WeightedSource> (
    var idx: Int,
    var source: T,
)
