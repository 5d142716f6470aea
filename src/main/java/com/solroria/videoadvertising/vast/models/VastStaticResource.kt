/*
 * Models a static resource element. creativeType is read from attributes and becomes an empty
 * string when absent, and the url is set later.
 */
package com.solroria.videoadvertising.vast.models

class VastStaticResource(attributeList: HashMap<String, String>) {
    enum class Elements(val elementName: String) {
        StaticResource("StaticResource")
    }

    enum class Attributes(val key: String) {
        CreativeType("creativeType")
    }

    var url: String? = null
    val creativeType: String = attributeList[Attributes.CreativeType.key] ?: ""
}
