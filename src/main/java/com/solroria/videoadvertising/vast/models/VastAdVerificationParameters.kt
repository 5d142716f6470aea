/*
 * Holds the text of a verification parameters element; it takes no attributes, so its constructor
 * takes no map and data stays null until set.
 */
package com.solroria.videoadvertising.vast.models

class VastAdVerificationParameters {
    enum class Elements(val elementName: String) {
        VerificationParameters("VerificationParameters")
    }

    var data: String? = null
}
