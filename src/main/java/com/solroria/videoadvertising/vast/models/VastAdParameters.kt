/*
 * Models an ad parameters element, with the xmlEncoded attribute read at construction and its
 * content set later.
 */
package com.solroria.videoadvertising.vast.models

class VastAdParameters(attributeList: HashMap<String, String>) {
    enum class Elements(val elementName: String) {
        AdParameters("AdParameters")
    }

    enum class Attributes(val key: String) {
        XmlEncoded("xmlEncoded")
    }

    /**
     * Kept as the raw string rather than a Boolean; it is empty when the attribute is absent.
     */
    val xmlEncoded: String = attributeList[Attributes.XmlEncoded.key] ?: ""
    var content: String = ""
}
