/*
 * Holds seven nullable string settings that each default to null, so callers can leave any of them
 * out.
 */
package com.solroria.common.models.leap.analytics

data class Conviva(
    val serviceURL: String? = null,
    val clientID: String? = null,
    val playerName: String? = null,
    val pipName: String? = null,
    val mainName: String? = null,
    val vodName: String? = null,
    val cdnName: String? = null
)
