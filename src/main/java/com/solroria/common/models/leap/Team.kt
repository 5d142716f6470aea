/*
 * Immutable team details where every field, including isHome, may be null.
 */
package com.solroria.common.models.leap

data class Team(
    val teamid: String?,
    val abbr: String?,
    val longName: String?,
    val shortName: String?,
    val iconURL: String?,
    val color: String?,
    val isHome: Boolean?,
    val hashTag: String?
)
