/*
 * Parses VAST icon markup from an XmlPullParser in suspending steps. readIcon requires the parser
 * on an Icon start tag and reads its attributes. It then advances event by event, sending each
 * child tag by name to its own reader, and hands IconClicks to readIconClicks. Both readers loop
 * until the next event is an end tag, then require it to be their own closing tag. So every child
 * reader must return with the parser on that child's end tag.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.readText
import com.solroria.videoadvertising.common.readTextConsumingParentTag
import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.vast.models.VastIcon
import com.solroria.videoadvertising.vast.models.VastIconClickTracking
import com.solroria.videoadvertising.vast.models.VastIconClicks
import com.solroria.videoadvertising.vast.models.VastStaticResource
import org.xmlpull.v1.XmlPullParser

// Readers for the icon element and the icon clicks element, which walk their child tags and collect values.
class VastParserAndroid : VastParser {

    private suspend fun readIcon(parser: XmlPullParser): VastIcon {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastIcon.Elements.Icon.elementName)
        val icon = VastIcon(getAttributeList(parser))

        // Repeatable children build up in lists and are copied into arrays only after the closing
        // tag is confirmed.
        val viewTracking = ArrayList<String>()
        val iFrameResources = ArrayList<String>()
        val htmlResources = ArrayList<String>()
        val staticResources = ArrayList<VastStaticResource>()

        var ev = parser.suspendNext()
        while (ev != XmlPullParser.END_TAG) {
            // Events without a tag name, such as text or whitespace, match no branch and are
            // skipped by the next advance.
            when (parser.name) {
                VastStaticResource.Elements.StaticResource.elementName -> staticResources.add(readStaticResource(parser))
                VastIcon.Elements.IFrameResource.elementName -> iFrameResources.add(readTextConsumingParentTag(VastIcon.Elements.IFrameResource.elementName, parser))
                VastIcon.Elements.HtmlResource.elementName -> htmlResources.add(readTextConsumingParentTag(VastIcon.Elements.HtmlResource.elementName, parser))
                // Only one IconClicks is kept: a later one replaces an earlier one.
                VastIconClicks.Elements.IconClicks.elementName -> icon.iconClicks = readIconClicks(parser)
                VastIcon.Elements.IconViewTracking.elementName -> viewTracking.add(readTextConsumingParentTag(VastIcon.Elements.IconViewTracking.elementName, parser))
            }
            ev = parser.suspendNext()
        }
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastIcon.Elements.Icon.elementName)

        // With no matching children, each field still receives an empty array, not null.
        icon.iconViewTracking = viewTracking.toTypedArray()
        icon.htmlResources = htmlResources.toTypedArray()
        icon.iFrameResources = iFrameResources.toTypedArray()
        icon.staticResources = staticResources.toTypedArray()
        return icon
    }

    /**
     * Must be called with the parser on the IconClicks start tag, as readIcon does when that tag
     * name matches.
     */
    private suspend fun readIconClicks(parser: XmlPullParser): VastIconClicks {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastIconClicks.Elements.IconClicks.elementName)
        val iconClicks = VastIconClicks()
        val iconClickTracking = ArrayList<VastIconClickTracking>()
        var ev = parser.suspendNext()
        while (ev != XmlPullParser.END_TAG) {
            when (parser.name) {
                // A repeated IconClickThrough or IconFallbackImages overwrites the earlier value,
                // while all IconClickTracking entries are kept.
                VastIconClicks.Elements.IconClickThrough.elementName -> iconClicks.iconClickThrough = readText(parser)
                VastIconClicks.Elements.IconClickTracking.elementName -> iconClickTracking.add(readIconClickTracking(parser))
                VastIconClicks.Elements.IconFallbackImages.elementName -> iconClicks.iconFallbackImages = readIconFallbackImages(parser).toTypedArray()
            }
            ev = parser.suspendNext()
        }
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastIconClicks.Elements.IconClicks.elementName)
        iconClicks.iconClickTracking = iconClickTracking.toTypedArray()
        return iconClicks
    }

}
