/*
 * Models a non-linear click-tracking entry. Its id comes from the element's attributes and its url
 * is set afterwards.
 */
package com.solroria.videoadvertising.vast.models

class VastNonLinearClickTracking(attributeList: HashMap<String, String>) : VastCreative.VastClick {
    enum class Elements(val elementName: String) {
        NonLinearClickTracking("NonLinearClickTracking")
    }

    enum class Attributes(val key: String) {
        Id("id")
    }

    override var url: String? = null
    /**
     * A missing id becomes an empty string, so this is never null.
     */
    override val id: String? = attributeList[Attributes.Id.key] ?: ""
}
