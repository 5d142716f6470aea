/*
 * Models a closed caption file reference: type and language come from attributes, and the URI is
 * assigned after construction.
 */
package com.solroria.videoadvertising.vast.models

class VastClosedCaptionFile(attributeList: HashMap<String, String>) {
    enum class Elements(val elementName: String) {
        ClosedCaptionFile("ClosedCaptionFile")
    }

    enum class Attributes(val key: String) {
        Type("type"),
        Language("language")
    }

    /**
     * Type and language are each null when their attribute is absent, so callers must handle a
     * missing value before use.
     */
    val type: String? = attributeList[Attributes.Type.key]
    val language: String? = attributeList[Attributes.Language.key]
    var uri: String? = null
}
