/*
 * Models the advertiser element, with its id from attributes and its name assigned later.
 */
package com.solroria.videoadvertising.vast.models

class VastAdvertiser(attributeList: HashMap<String, String>) {
    enum class Elements(val elementName: String) {
        Advertiser("Advertiser")
    }

    enum class Attributes(val key: String) {
        Id("id")
    }

    /**
     * Starts empty, while id is null when absent.
     */
    var advertiser = ""
    val id: String? = attributeList[Attributes.Id.key]
}
