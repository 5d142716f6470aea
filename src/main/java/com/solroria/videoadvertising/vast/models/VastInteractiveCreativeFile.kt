/*
 * Models an interactive creative file: type, apiFramework and variableDuration are fixed from the
 * attribute map at construction, and uri is set afterwards.
 */
package com.solroria.videoadvertising.vast.models

class VastInteractiveCreativeFile(attributeList: HashMap<String, String>) {
    var uri: String? = null
    val type: String? = attributeList[Attributes.Type.key]
    val apiFramework: String? = attributeList[Attributes.ApiFramework.key]
    /**
     * toBoolean gives true only for "true" in any letter case, so "1" yields false; an absent
     * attribute yields null.
     */
    val variableDuration: Boolean? = attributeList[Attributes.VariableDuration.key]?.toBoolean()

    enum class Elements(val elementName : String) {
        InteractiveCreativeFile("InteractiveCreativeFile"),
    }

    enum class Attributes(val key : String) {
        Type("type"),
        ApiFramework("apiFramework"),
        VariableDuration("variableDuration")
    }
}
