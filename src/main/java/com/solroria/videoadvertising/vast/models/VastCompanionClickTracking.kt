/*
 * Holds one companion click-tracking entry as a VastCreative.VastClick; id comes from the "Id"
 * attribute, empty when absent, and url is set later.
 */
package com.solroria.videoadvertising.vast.models

class VastCompanionClickTracking (attributeList: HashMap<String,String>) : VastCreative.VastClick {
    enum class Elements(val elementName: String)
    {
        CompanionClickTracking("CompanionClickTracking")
    }

    enum class Attributes(val key: String)
    {
        Id("Id")
    }

    override val id : String = attributeList[Attributes.Id.key] ?: ""
    override var url: String? = null
}
