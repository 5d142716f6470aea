/*
 * Turns VAST XML read through an XmlPullParser into linear-creative models. Each reader first
 * requires the parser to sit on its element's start tag, builds a model from that tag's
 * attributes, reads text or child elements, and then requires the matching end tag. Readers nest:
 * a container reader hands the parser to a child reader and carries on after that child's closing
 * tag. All parser moves go through suspending helpers, so these readers must be called from a
 * coroutine.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.readText
import com.solroria.videoadvertising.vast.models.VastAdParameters
import com.solroria.videoadvertising.vast.models.VastIcon
import com.solroria.videoadvertising.vast.models.VastLinearCreative
import com.solroria.videoadvertising.vast.models.VastVideoClick
import org.xmlpull.v1.XmlPullParser

/**
 * Implements VastParser on top of the XmlPullParser streaming API.
 */
class VastParserAndroid : VastParser {

    /**
     * Parse the <AdParameters>.
     */
    private suspend fun readAdParameters(parser: XmlPullParser): VastAdParameters {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastAdParameters.Elements.AdParameters.elementName)
        // XmlPullParser exposes attributes only while positioned on a START_TAG, so they are
        // captured before the text is read.
        val vastAdParameters = VastAdParameters(parser.getAttributeList())
        vastAdParameters.content = parser.readText()
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastAdParameters.Elements.AdParameters.elementName)
        return vastAdParameters
    }

    /**
     * Parse the <VideoClicks>.
     */
    private suspend fun readVideoClicks(parser: XmlPullParser): List<VastVideoClick> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastLinearCreative.Elements.VideoClicks.elementName)
        val videoClicks = mutableListOf<VastVideoClick>()
        var eventType = parser.suspendNext()
        // The loop stops at the first END_TAG it meets. Each readClick ends on its own closing
        // tag, and the following suspendNext moves past it, so in the expected layout this END_TAG
        // is the closing VideoClicks tag checked below.
        while (eventType != XmlPullParser.END_TAG) {
            // Text and whitespace events have no name, so they match no branch and are passed
            // over.
            when (parser.name) {
                // The element name is passed along with the type so that readClick can check both
                // the opening and closing tags of that click.
                VastVideoClick.Elements.ClickThrough.elementName -> videoClicks.add(readClick(VastVideoClick.Elements.ClickThrough.elementName, VastVideoClick.Type.ClickThrough, parser))
                VastVideoClick.Elements.ClickTracking.elementName -> videoClicks.add(readClick(VastVideoClick.Elements.ClickTracking.elementName, VastVideoClick.Type.ClickTracking, parser))
                VastVideoClick.Elements.CustomClick.elementName -> videoClicks.add(readClick(VastVideoClick.Elements.CustomClick.elementName, VastVideoClick.Type.CustomClick, parser))
            }
            eventType = parser.suspendNext()
        }
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastLinearCreative.Elements.VideoClicks.elementName)
        return videoClicks
    }

    /**
     * Parse a single click.
     */
    private suspend fun readClick(element: String, type: VastVideoClick.Type, parser: XmlPullParser): VastVideoClick {
        parser.suspendRequire(XmlPullParser.START_TAG, null, element)

        val click = VastVideoClick(type, parser.getAttributeList())
        // The element's text content becomes the click URL.
        click.url = parser.readText()

        parser.suspendRequire(XmlPullParser.END_TAG, null, element)
        return click
    }

    /**
     * Parse the <Icons> element.
     */
    private suspend fun readIcons(parser: XmlPullParser): List<VastIcon> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastLinearCreative.Elements.Icons.elementName)
        val iconList = mutableListOf<VastIcon>()
        var eventType = parser.suspendNext()
        while (eventType != XmlPullParser.END_TAG) {
            // Only Icon children are collected, each parsed by readIcon; otherwise the loop
            // follows the same END_TAG rule as readVideoClicks.
            when (parser.name) {
                VastIcon.Elements.Icon.elementName -> iconList.add(readIcon(parser))
            }
            eventType = parser.suspendNext()
        }
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastLinearCreative.Elements.Icons.elementName)
        return iconList
    }

}
