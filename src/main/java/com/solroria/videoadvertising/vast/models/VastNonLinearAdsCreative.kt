/*
 * Holds one non-linear creative's tracking events, clicks and non-linear items. Each array starts
 * empty and is replaced once parsing fills it.
 */
package com.solroria.videoadvertising.vast.models

class VastNonLinearAdsCreative : VastCreative.VastTrackable {
    enum class Elements(val elementName: String) {
        TrackingEvents("TrackingEvents")
    }

    override var trackingEvents: Array<VastTrackingEvent> = arrayOf()
    override var clicks: Array<VastCreative.VastClick> = arrayOf()
    var nonLinear: Array<VastNonLinear> = arrayOf()
}
