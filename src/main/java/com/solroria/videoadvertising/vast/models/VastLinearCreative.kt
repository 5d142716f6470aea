/*
 * Models a linear creative that is trackable through its clicks and tracking events; media files,
 * icons and ad parameters are attached after construction, and only skipOffset comes from the
 * attribute map.
 */
package com.solroria.videoadvertising.vast.models

class VastLinearCreative(attributeList: HashMap<String, String>) : VastCreative.VastTrackable {

    var adParameters: VastAdParameters? = null
    var duration : Double? = null
    var mediaFiles : VastMediaFiles = VastMediaFiles()
    var icons : Array<VastIcon> = arrayOf()
    override var clicks: Array<VastCreative.VastClick> = arrayOf()
    override var trackingEvents: Array<VastTrackingEvent> = arrayOf()

    /**
     * A missing attribute gives null; a value that is not a plain integer also gives null.
     */
    val skipOffset: Int? = attributeList[Attributes.SkipOffset.key]?.toIntOrNull()

    /**
     * Keeps only VastVideoClick entries whose type is ClickThrough and returns an empty array when
     * none match.
     */
    fun getClickthrough(): Array<VastVideoClick> =
        clicks
            .filterIsInstance<VastVideoClick>()
            .filter {
                it.type == VastVideoClick.Type.ClickThrough
            }.toTypedArray()

    enum class Elements(val elementName: String) {
        Linear("Linear"),
        Duration("Duration"),
        MediaFiles("MediaFiles"),
        VideoClicks("VideoClicks"),
        TrackingEvents("TrackingEvents"),
        Icons("Icons")
    }

    enum class Attributes(val key: String) {
        SkipOffset("skipoffset")
    }

}
