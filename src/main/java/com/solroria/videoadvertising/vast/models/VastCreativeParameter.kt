/*
 * Holds one creative parameter whose creativeId, name and type come from attributes, each empty
 * rather than null when absent; content stays null until assigned.
 */
package com.solroria.videoadvertising.vast.models

class VastCreativeParameter(attributeList:HashMap<String,String>) {
    enum class Elements(val elementName: String) {
        CreativeParameter("CreativeParameter")
    }

    enum class Attributes(val key: String) {
        CreativeId("creativeId"),
        Name("name"),
        Type("type")
    }

    val creativeId: String = attributeList[Attributes.CreativeId.key] ?: ""
    val name : String = attributeList[Attributes.Name.key] ?: ""
    val type : String = attributeList[Attributes.Type.key] ?: ""

    var content : String? = null
}
