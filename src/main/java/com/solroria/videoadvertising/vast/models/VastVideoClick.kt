/*
 * Models a video click of one of three kinds, chosen by the caller through type, with its url set
 * later.
 */
package com.solroria.videoadvertising.vast.models

class VastVideoClick(val type: Type, attributeList: HashMap<String, String>) : VastCreative.VastClick {
    override var url: String? = null
    /**
     * Unlike the non-linear click-tracking id, an absent id stays null here.
     */
    override val id: String? = attributeList[Attributes.Id.key]

    enum class Elements(val elementName: String) {
        ClickThrough("ClickThrough"),
        ClickTracking("ClickTracking"),
        CustomClick("CustomClick")
    }

    enum class Attributes(val key: String) {
        Id("id")
    }

    enum class Type {
        ClickThrough,
        ClickTracking,
        CustomClick
    }
}
