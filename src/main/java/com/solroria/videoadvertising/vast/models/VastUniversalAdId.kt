/*
 * Models a universal ad id element. The registry and value come from attributes and are empty when
 * missing, and uniqueCreativeId holds "unknown" until it is assigned.
 */
package com.solroria.videoadvertising.vast.models

class VastUniversalAdId(attributeList: HashMap<String, String>) {
    enum class Elements(val elementName: String) {
        UniversalAdId("UniversalAdId")
    }

    enum class Attributes(val key: String) {
        IdRegistry("idRegistry"),
        IdValue("idValue")
    }

    val idRegistry: String = attributeList[Attributes.IdRegistry.key] ?: ""
    val idValue: String = attributeList[Attributes.IdValue.key] ?: ""
    var uniqueCreativeId: String = "unknown"
}
