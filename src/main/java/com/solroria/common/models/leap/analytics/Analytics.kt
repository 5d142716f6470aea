/*
 * Groups the optional Omniture, Conviva and Akamai settings with a nullable Team list.
 */
package com.solroria.common.models.leap.analytics

import com.solroria.common.models.leap.Team

data class Analytics(
    val omniture: Omniture?,
    val conviva: Conviva?,
    val akamai: Akamai?,
    val teams: List<Team>?
)
