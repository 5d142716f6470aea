/*
 * Holds the root VMAP element: the version is read once at construction, and the ad breaks and
 * extensions stay empty until assigned.
 */
package com.solroria.videoadvertising.vmap.models

import java.util.HashMap

class Vmap (attributeList: HashMap<String, String>) {

    var adBreaks: Array<VmapAdBreak> = arrayOf()
    var extensions: Array<VmapExtension> = arrayOf()

    /**
     * A missing version attribute gives an empty string, not null.
     */
    val version: String = attributeList[Attributes.Version.key] ?: ""

    enum class Elements (val elementName: String) {
        Vmap ("vmap:VMAP")
    }

    enum class Attributes (val key: String) {
        Version ("version")
    }
}
