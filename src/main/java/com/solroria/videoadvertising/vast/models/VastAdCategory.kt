/*
 * Models one ad category, with its authority read at construction and its text assigned later.
 */
package com.solroria.videoadvertising.vast.models

class VastAdCategory(attributeList: HashMap<String, String>) {
    enum class Elements(val elementName: String) {
        Category("Category")
    }

    enum class Attributes(val key: String) {
        Authority("authority")
    }

    var category: String? = null
    /**
     * Null when the authority attribute is absent.
     */
    val authority = attributeList[Attributes.Authority.key]
}
