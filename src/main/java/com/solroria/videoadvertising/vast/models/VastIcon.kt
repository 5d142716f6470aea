/*
 * Models one icon: the constructor reads placement, size, timing and text attributes from the map
 * with non-null defaults, while resources, view-tracking URLs and click data are assigned as child
 * elements are read.
 */
package com.solroria.videoadvertising.vast.models

import com.solroria.videoadvertising.common.extensions.hmsToDouble

class VastIcon(attributeList:HashMap<String,String>)  {
    enum class Elements(val elementName: String) {
        Icon("Icon"),
        IFrameResource("IFrameResource"),
        HtmlResource("HTMLResource"),
        IconViewTracking("IconViewTracking");
    }

    enum class Attributes(val key: String) {
        Program("program"),
        Width("width"),
        Height("height"),
        XPosition("xPosition"),
        YPosition("yPosition"),
        Duration("duration"),
        Offset("offset"),
        ApiFramework("apiFramework"),
        PXRatio("pxratio"),
        AltText("altText"),
        HoverText("hoverText")
    }

    val program: String = attributeList[Attributes.Program.key] ?: ""
    val width: Int = attributeList[Attributes.Width.key]?.toInt() ?: 0
    val height: Int = attributeList[Attributes.Height.key]?.toInt() ?: 0
    val xPosition: String = attributeList[Attributes.XPosition.key] ?: ""
    val yPosition: String = attributeList[Attributes.YPosition.key] ?: ""
    /**
     * Duration and offset are parsed as plain decimal seconds or as hours:minutes:seconds, so "5.5" gives 5.5.
     */
    val duration: Double = attributeList[Attributes.Duration.key]?.hmsToDouble() ?: 0.0
    val offset: Double = attributeList[Attributes.Offset.key]?.hmsToDouble() ?: 0.0
    val apiFramework: String = attributeList[Attributes.ApiFramework.key] ?: ""
    val pxratio: Double = attributeList[Attributes.PXRatio.key]?.toDouble() ?: 0.0
    val altText: String = attributeList[Attributes.AltText.key] ?: ""
    val hoverText: String = attributeList[Attributes.HoverText.key] ?: ""

    var staticResources: Array<VastStaticResource> = arrayOf()
    var iFrameResources: Array<String> = arrayOf()
    var htmlResources: Array<String> = arrayOf()

    var iconViewTracking: Array<String> = arrayOf()
    var iconClicks: VastIconClicks? = null
}
