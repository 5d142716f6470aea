/*
 * Models the ad system element, with version from attributes and the system text assigned later.
 */
package com.solroria.videoadvertising.vast.models

class VastAdSystem(attributeList: HashMap<String, String>) {
    enum class Elements(val elementName: String) {
        AdSystem("AdSystem")
    }

    enum class Attributes(val key: String) {
        Version("version")
    }

    /**
     * Empty when absent, while system stays null until set.
     */
    val version = attributeList[Attributes.Version.key] ?: ""
    var system: String? = null
}
