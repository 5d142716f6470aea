/*
 * Models a non-linear ad: identity, size, scaling and minimum duration come from the attribute map
 * at construction, while resources, ad parameters and click data are assigned afterwards. Width
 * and height fall back to empty strings; other attributes and every assigned field may stay null.
 */
package com.solroria.videoadvertising.vast.models

import com.solroria.videoadvertising.common.extensions.hmsToDouble

class VastNonLinear(attributeList: HashMap<String, String>) {

    val id : String? = attributeList[Attributes.Id.key]
    val width : String = attributeList[Attributes.Width.key] ?: ""
    val height : String = attributeList[Attributes.Height.key] ?: ""
    val expandedWidth : String? = attributeList[Attributes.ExpandedWidth.key]
    val expandedHeight : String? = attributeList[Attributes.ExpandedHeight.key]
    val scalable : Boolean? = attributeList[Attributes.Scalable.key]?.toBoolean()
    val maintainAspectRatio : Boolean? = attributeList[Attributes.MaintainAspectRatio.key]?.toBoolean()
    val apiFramework : String? = attributeList[Attributes.ApiFramework.key]
    /**
     * The value is converted by the imported hmsToDouble extension; an absent attribute leaves the
     * field null without calling it.
     */
    val minSuggestedDuration: Double? = attributeList[Attributes.MinSuggestedDuration.key]?.hmsToDouble()
    var adParameters: VastAdParameters? = null
    /**
     * Unlike the arrays in the other models, these resource arrays start null rather than empty,
     * so readers must check for null.
     */
    var staticResources : Array<VastStaticResource>? = null
    var htmlResources : Array<String>? = null
    var iFrameResources: Array<String>? = null
    var nonLinearClickThrough: String? = null
    var nonLinearClickTracking: VastNonLinearClickTracking? = null

    enum class Elements(val elementName : String) {
        NonLinear("NonLinear"),
        IFrameResource("IFrameResource"),
        HtmlResource("HTMLResource"),
        NonLinearClickThrough("NonLinearClickThrough")
    }

    enum class Attributes(val key: String) {
        Id("id"),
        Width("width"),
        Height("height"),
        ExpandedWidth("expandedWidth"),
        ExpandedHeight("expandedHeight"),
        Scalable("scalable"),
        MaintainAspectRatio("maintainAspectRatio"),
        ApiFramework("apiFramework"),
        MinSuggestedDuration("minSuggestedDuration")
    }
}
