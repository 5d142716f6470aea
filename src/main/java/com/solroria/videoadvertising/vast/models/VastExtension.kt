/*
 * Holds one extension: type comes from the "type" attribute, empty when absent, and
 * creativeParameters starts empty until child parameters are assigned.
 */
package com.solroria.videoadvertising.vast.models

class VastExtension (attributeList:HashMap<String,String>) {
    enum class Elements(val elementName: String) {
        CreativeParameters("CreativeParameters"),
        Extension("Extension");
    }

    enum class Attributes(val key: String) {
        Type("type")
    }

    val type: String = attributeList[Attributes.Type.key] ?: ""

    var creativeParameters: Array<VastCreativeParameter> = arrayOf()
}
