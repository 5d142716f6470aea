/*
 * Keeps an extension's raw attributes, plus its XML content as a string that stays empty until
 * assigned.
 */
package com.solroria.videoadvertising.vmap.models

import java.util.HashMap

class VmapExtension (val attributeList: HashMap<String, String>) {

    var xmlData: String = ""

    enum class Elements (val elementName: String) {
        Extensions ("Extensions"),
        Extension ("Extension")
    }
}
