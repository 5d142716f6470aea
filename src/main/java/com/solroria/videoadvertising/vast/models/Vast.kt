/*
 * Models the root of a VAST response: version is read once from attributes, while ads and error
 * strings start empty and are assigned later.
 */
package com.solroria.videoadvertising.vast.models

class Vast(attributeList: HashMap<String, String>) {
    enum class Elements(val elementName: String) {
        Vast("VAST"),
        Error("Error")
    }

    enum class Attributes(val key: String) {
        Version("version")
    }

    var ads: Array<VastAd> = arrayOf()
    var errors: Array<String> = arrayOf()

    /**
     * A missing version attribute yields an empty string, never null.
     */
    val version: String = attributeList[Attributes.Version.key] ?: ""
}
