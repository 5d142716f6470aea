/*
 * Holds one icon click-tracking entry; id comes from "id", null when absent, and url is set later.
 */
package com.solroria.videoadvertising.vast.models

class VastIconClickTracking(attributeList:HashMap<String,String>) {
    enum class Elements(val elementName: String) {
    }

    enum class Attributes(val key: String) {
        Id("id")
    }

    val id: String? = attributeList[Attributes.Id.key]

    var url: String? = null
}
