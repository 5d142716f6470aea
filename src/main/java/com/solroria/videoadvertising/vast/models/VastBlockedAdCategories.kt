/*
 * Models blocked ad categories, with the authority read at construction and the text content set
 * later.
 */
package com.solroria.videoadvertising.vast.models

class VastBlockedAdCategories(attributeList: HashMap<String, String>) {
    enum class Elements(val elementName: String) {
        BlockedAdCategories("BlockedAdCategories")
    }

    enum class Attributes(val key: String) {
        /**
         * The map lookup is case-sensitive, so only an attribute spelled exactly "Authority" is
         * read; otherwise authority is empty.
         */
        Authority("Authority")
    }

    val authority = attributeList[Attributes.Authority.key] ?: ""
    var content: String = ""
}
