/*
 * Receives an ad id at the first quartile, midpoint and third quartile.
 */
package com.solroria.videoadvertising.common

interface TrackerCallbackListener {
    fun firstQuartileReached(adId: String)
    fun midpointReached(adId: String)
    fun thirdQuartileReached(adId: String)
}
