/*
 * Models an impression: id is read once from the attribute map and url is filled in later, so
 * either may stay null.
 */
package com.solroria.videoadvertising.vast.models

class VastImpression(attributeList: HashMap<String, String>) {

    val id : String? = attributeList[Attributes.Id.key]
    var url : String? = null

    enum class Elements(val elementName : String) {
        Impression("Impression")
    }

    enum class Attributes(val key : String) {
        Id("id")
    }
}
