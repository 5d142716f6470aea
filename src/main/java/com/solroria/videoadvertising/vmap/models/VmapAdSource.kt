/*
 * Describes where an ad break's ads come from. Three attributes are parsed at construction, and
 * the ad tag URI, custom data, template type and VAST content are assigned afterward.
 */
package com.solroria.videoadvertising.vmap.models

import com.solroria.videoadvertising.vast.models.Vast

import java.util.HashMap

class VmapAdSource (attributeList: HashMap<String, String>) {

    var adTagUri: String? = null
    var customAdData: String? = null
    var templateType: String? = null
    var vastAdData: Vast? = null

    /**
     * toBoolean is true only for "true" in any case, so "TRUE" gives true, while a missing
     * attribute or "yes" gives false.
     */
    val allowMultipleAds: Boolean = (attributeList[Attributes.AllowMultipleAds.key] ?: "").toBoolean()
    val followRedirects: Boolean = (attributeList[Attributes.FollowRedirects.key] ?: "").toBoolean()
    /**
     * A missing id gives an empty string.
     */
    val id: String = attributeList[Attributes.Id.key] ?: ""

    enum class Elements (val elementName: String) {
        AdSource ("vmap:AdSource"),
        VastAdData ("vmap:VASTAdData"),
        AdTagUri ("vmap:AdTagUri"),
        CustomAdData ("vmap:CustomAdData")
    }

    enum class Attributes (val key: String) {
        AllowMultipleAds ("allowMultipleAds"),
        FollowRedirects ("followRedirects"),
        Id ("id")
    }

}
