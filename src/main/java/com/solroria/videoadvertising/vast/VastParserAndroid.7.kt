/*
 * Builds VAST NonLinearAds models by moving one XmlPullParser forward event by event.
 * readNonLinearCreatives reads the NonLinearAds wrapper and hands each NonLinear child to
 * readNonLinearCreative, which passes resources, ad parameters and click data to other readers.
 * Each reader starts on its element's start tag and must finish on the matching end tag, since
 * they all share the one parser position.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.readTextConsumingParentTag
import com.solroria.videoadvertising.vast.models.VastAdParameters
import com.solroria.videoadvertising.vast.models.VastCreative
import com.solroria.videoadvertising.vast.models.VastNonLinear
import com.solroria.videoadvertising.vast.models.VastNonLinearAdsCreative
import com.solroria.videoadvertising.vast.models.VastNonLinearClickTracking
import com.solroria.videoadvertising.vast.models.VastStaticResource

import org.xmlpull.v1.XmlPullParser

class VastParserAndroid : VastParser {
    // Reads one NonLinear element with its resources, ad parameters and click data.
    internal suspend fun readNonLinearCreative(parser: XmlPullParser): VastNonLinear {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastNonLinear.Elements.NonLinear.elementName)
        // Attributes are read now because an XmlPullParser exposes them only while it sits on the
        // start tag.
        val map = parser.getAttributeList()
        val vastNonLinear = VastNonLinear(map)
        // When the element has no children of a given kind, its list stays empty and becomes an
        // empty array, not null.
        val staticResources = ArrayList<VastStaticResource>()
        val iFrameResources = ArrayList<String>()
        val htmlResources = ArrayList<String>()

        var event = parser.suspendNext()
        // Text and other non-tag events have a null name and match no branch. The first END_TAG
        // ends the loop, so each child reader must leave the parser on its own child's end tag.
        while (true) {
            if (event == XmlPullParser.END_TAG) {
                break
            }

            val tagName = parser.name

            if (tagName == VastStaticResource.Elements.StaticResource.elementName) {
                staticResources.add(readStaticResource(parser))

            } else if (tagName == VastNonLinear.Elements.IFrameResource.elementName) {
                iFrameResources.add(readTextConsumingParentTag(VastNonLinear.Elements.IFrameResource.elementName, parser))

            } else if (tagName == VastNonLinear.Elements.HtmlResource.elementName) {
                htmlResources.add(readTextConsumingParentTag(VastNonLinear.Elements.HtmlResource.elementName, parser))

            } else if (tagName == VastAdParameters.Elements.AdParameters.elementName) {
                // Single-valued children are assigned directly, so a repeat overwrites the earlier
                // value; with two AdParameters elements, only the second is kept.
                vastNonLinear.adParameters = readAdParameters(parser)

            } else if (tagName == VastNonLinear.Elements.NonLinearClickThrough.elementName) {
                vastNonLinear.nonLinearClickThrough =
                    readTextConsumingParentTag(VastNonLinear.Elements.NonLinearClickThrough.elementName, parser)

            } else if (tagName == VastNonLinearClickTracking.Elements.NonLinearClickTracking.elementName) {
                vastNonLinear.nonLinearClickTracking = readNonLinearClickTracking(parser)
            }
            event = parser.suspendNext()
        }

        // Confirms that the END_TAG which stopped the loop is the NonLinear closing tag and not
        // one left by a child.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastNonLinear.Elements.NonLinear.elementName)

        vastNonLinear.staticResources = staticResources.toTypedArray()
        vastNonLinear.htmlResources = htmlResources.toTypedArray()
        vastNonLinear.iFrameResources = iFrameResources.toTypedArray()

        return vastNonLinear
    }

    // Reads a NonLinearAds element with its NonLinear children and tracking events.
    internal suspend fun readNonLinearCreatives(parser: XmlPullParser): VastNonLinearAdsCreative {

        parser.suspendRequire(XmlPullParser.START_TAG, null, VastCreative.Elements.NonLinearAds.elementName)

        val nonLinearAdsCreative = VastNonLinearAdsCreative()
        val nonLinearList = ArrayList<VastNonLinear>()

        // The loop has the same shape as in readNonLinearCreative, so the next END_TAG after the
        // NonLinear children should close NonLinearAds.
        var event = parser.suspendNext()
        while (true) {
            if (event == XmlPullParser.END_TAG) {
                break
            }

            val tagName = parser.name
            if (tagName == VastNonLinear.Elements.NonLinear.elementName) {
                nonLinearList.add(readNonLinearCreative(parser))

            } else if (tagName == VastNonLinearAdsCreative.Elements.TrackingEvents.elementName) {
                // A later TrackingEvents element replaces an earlier one instead of merging with
                // it.
                nonLinearAdsCreative.trackingEvents = readTrackingEvents(parser).toTypedArray()
            }
            event = parser.suspendNext()
        }

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastCreative.Elements.NonLinearAds.elementName)

        // NonLinear entries stay in document order; if there are none, the array is empty.
        nonLinearAdsCreative.nonLinear = nonLinearList.toTypedArray()
        return nonLinearAdsCreative
    }
}
