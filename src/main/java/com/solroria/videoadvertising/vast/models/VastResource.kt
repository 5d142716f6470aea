/*
 * Models a resource element whose attributes are read at construction, with the uri assigned
 * later.
 */
package com.solroria.videoadvertising.vast.models

class VastResource(attributeList: HashMap<String, String>) {
    enum class Attributes(val key: String) {
        ApiFramework("apiFramework"),
        BrowserOptional("browserOptional"),
        Type("type")
    }

    val apiFramework: String? = attributeList[Attributes.ApiFramework.key]
    /**
     * toBoolean gives true only for "true" in any case, false for any other present text, and null
     * when the attribute is absent.
     */
    val browserOptional: Boolean? = attributeList[Attributes.BrowserOptional.key]?.toBoolean()
    val type: String? = attributeList[Attributes.Type.key]
    var uri: String? = null
}
