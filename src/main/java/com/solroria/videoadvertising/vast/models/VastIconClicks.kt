/*
 * Holds an icon's click-through URL and its click-tracking and fallback-image entries; both arrays
 * start empty, not null.
 */
package com.solroria.videoadvertising.vast.models

class VastIconClicks {

    var iconClickThrough: String? = null
    var iconClickTracking: Array<VastIconClickTracking> = arrayOf()
    var iconFallbackImages: Array<VastIconFallbackImage> = arrayOf()

    /**
     * Each constant carries its VAST tag name in elementName.
     */
    enum class Elements(val elementName : String) {
        IconClicks("IconClicks"),
        IconClickThrough("IconClickThrough"),
        IconClickTracking("IconClickTracking"),
        IconFallbackImages("IconClickFallbackImages")
    }

}
