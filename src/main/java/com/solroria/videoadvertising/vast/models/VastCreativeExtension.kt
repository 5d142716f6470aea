/*
 * Holds one creative extension: the "type" attribute is kept as mimeType, null when absent, and
 * content is set later.
 */
package com.solroria.videoadvertising.vast.models

class VastCreativeExtension (attributeList: HashMap<String,String>) {
    enum class Elements(val elementName: String) {
        CreativeExtension("CreativeExtension")
    }

    enum class Attributes(val key: String) {
        Type("type")
    }

    val mimeType: String? = attributeList[Attributes.Type.key]

    var content: String? = null
}
