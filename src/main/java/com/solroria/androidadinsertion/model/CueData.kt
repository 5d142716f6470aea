package com.solroria.androidadinsertion.model

/**
 *  details of cueData
 */
data class CueData(
    val cueType: String,
    val key: String,
    val value: String
)
