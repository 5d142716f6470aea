/*
 * Immutable holder for one nullable beacon XML URL, with no logic.
 */
package com.solroria.common.models.leap.analytics

data class Akamai(
    val beaconXmlUrl: String?
)
