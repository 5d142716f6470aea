/*
 * Models one companion creative. The constructor reads sizes, identifiers, pixel ratio and
 * rendering mode from the element's attribute map. Alt text, click-through, ad parameters and the
 * resource lists start null or empty and are assigned as child elements are read. As a
 * VastCreative.VastTrackable it also carries the click and tracking-event arrays.
 */
package com.solroria.videoadvertising.vast.models

/**
 * A single companion creative as represented in the companion element.
 */
class VastCompanionCreative (attributeList:HashMap<String,String>) : VastCreative.VastTrackable {
    enum class Elements(val elementName: String) {
        Companion("Companion"),
        AltText("AltText"),
        CompanionClickThrough("CompanionClickThrough"),
        TrackingEvents("TrackingEvents"),
        AdParameters("AdParameters"),
        HtmlResource("HTMLResource"),
        IFrameResource("IFrameResource"),
        StaticResource("StaticResource");
    }

    enum class Attributes(val key: String) {
        Width("width"),
        Height("height"),
        Id("id"),
        AssetWidth("assetWidth"),
        AssetHeight("assetHeight"),
        ExpandedWidth("expandedWidth"),
        ExpandedHeight("expandedHeight"),
        ApiFramework("apiFramework"),
        AdSlotId("adSlotId"),
        PXRatio("pxratio"),
        RenderingMode("renderingMode")
    }

    /*
     * Describes the rendering mode the contents of this companion creative should be rendered with.
     */
    enum class RenderingMode {
        Default,        // Render immediately
        EndCard,        // Render after the linear creative portion ends
        Concurrent;     // Render at the same time as the linear creative

        companion object {
            /**
             * Matching ignores case; any other value, including null for an absent attribute,
             * gives Default, so unlike VastCompanionAds.Requirement this never throws.
             */
            fun fromString(str: String?): RenderingMode {
                return when (str?.lowercase()) {
                    "end-card" -> EndCard
                    "concurrent" -> Concurrent
                    else -> Default
                }
            }
        }
    }

    /**
     * Width and height default to 0 when absent; a present but non-numeric value makes toInt throw
     * NumberFormatException out of the constructor.
     */
    val width: Int = attributeList[Attributes.Width.key]?.toInt() ?: 0
    val height: Int = attributeList[Attributes.Height.key]?.toInt() ?: 0
    val id: String? = attributeList[Attributes.Id.key]
    /**
     * Asset and expanded sizes stay null when absent rather than defaulting to 0, so a missing
     * size differs from an explicit "0".
     */
    val assetWidth: Int? = attributeList[Attributes.AssetWidth.key]?.toInt()
    val assetHeight: Int? = attributeList[Attributes.AssetHeight.key]?.toInt()
    val expandedWidth: Int? = attributeList[Attributes.ExpandedWidth.key]?.toInt()
    val expandedHeight: Int? = attributeList[Attributes.ExpandedHeight.key]?.toInt()
    val apiFramework: String? = attributeList[Attributes.ApiFramework.key]
    val adSlotId: String? = attributeList[Attributes.AdSlotId.key]
    val pxRatio: Double? = attributeList[Attributes.PXRatio.key]?.toDouble()
    val renderingMode: RenderingMode = RenderingMode.fromString(attributeList[Attributes.RenderingMode.key])

    var altText: String? = null
    var companionClickThrough: String? = null
    var adParameters: VastAdParameters? = null
    var staticResources: Array<VastStaticResource> = arrayOf()
    var iFrameResources: Array<String> = arrayOf()
    var htmlResources: Array<String> = arrayOf()

    override var clicks: Array<VastCreative.VastClick> = arrayOf()
    override var trackingEvents: Array<VastTrackingEvent> = arrayOf()
}
