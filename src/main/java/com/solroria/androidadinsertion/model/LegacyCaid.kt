package com.solroria.androidadinsertion.model

/**
 *  details of Legacy Caid
 *
 *  @param cueId: id of cue
 *  @param cueType: type of cue
 *  @param key: key of cue
 *  @param value: value of cue
 */
data class LegacyCaid(
    val cueId: Long,
    val cueType: String,
    val key: String,
    val value: String
)
