/*
 * Holds a VAST Wrapper's ad tag URI, set after construction, and its three optional boolean flags,
 * read once from the element's attribute map.
 */
package com.solroria.videoadvertising.vast.models

class VastWrapper(attributeList: HashMap<String, String>) {

    enum class Elements(val elementName: String) {
        Wrapper("Wrapper"),
        VastAdTagUri("VASTAdTagURI");
    }

    enum class Attributes(val key: String) {
        FollowAdditionalWrappers("followAdditionalWrappers"),
        AllowMultipleAds("allowMultipleAds"),
        FallbackOnNoAd("fallbackOnNoAd");
    }

    var adTagUri: String? = null

    /**
     * A missing attribute gives null; any present value other than a case-insensitive "true" gives
     * false.
     */
    val followAdditionalWrappers: Boolean? = attributeList[Attributes.FollowAdditionalWrappers.key]?.toBoolean()

    val allowMultipleAds: Boolean? = attributeList[Attributes.AllowMultipleAds.key]?.toBoolean()

    val fallbackOnNoAd: Boolean? = attributeList[Attributes.FallbackOnNoAd.key]?.toBoolean()
}
