/*
 * Reads parts of a VAST ad document from an XmlPullParser into model objects: a universal ad id, a
 * list of creative extensions and a list of tracking events. Each reader requires the parser to be
 * on its element's start tag and leaves it on the matching end tag. A list reader can therefore
 * hand the cursor to an item reader and carry on with the next event. All readers suspend and
 * share no state except the parser passed in.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.readText
import com.solroria.videoadvertising.vast.models.VastCreative
import com.solroria.videoadvertising.vast.models.VastCreativeExtension
import com.solroria.videoadvertising.vast.models.VastLinearCreative
import com.solroria.videoadvertising.vast.models.VastTrackingEvent
import com.solroria.videoadvertising.vast.models.VastUniversalAdId
import org.xmlpull.v1.XmlPullParser

// Suspending readers for the universal ad id, creative extensions and tracking
// events, which read each XML element and its children in turn.
class VastParserAndroid: VastParser {

    private suspend fun readUniversalAdId(parser: XmlPullParser): VastUniversalAdId {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastUniversalAdId.Elements.UniversalAdId.elementName)

        // Attributes are taken while the parser is still on the start tag, because XmlPullParser
        // only exposes them there and the text read moves it on.
        val attributes = parser.attributeList
        val universalAdId = VastUniversalAdId(attributes)
        if (parser.readText().isNotEmpty()) {
            universalAdId.uniqueCreativeId = parser.readText()
        }

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastUniversalAdId.Elements.UniversalAdId.elementName)
        return universalAdId
    }

    private suspend fun readCreativeExtensions(parser: XmlPullParser): List<VastCreativeExtension> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastCreative.Elements.CreativeExtensions.elementName)

        val creativeExtensions = mutableListOf<VastCreativeExtension>()
        // Each matching child is read up to its own end tag, so the next END_TAG reached at this
        // level is the container's close. Text and whitespace events are passed over, and an empty
        // container yields an empty list.
        var parserChecksField: Int = parser.suspendNext()
        while (parserChecksField != XmlPullParser.END_TAG) {
            if (parser.name == VastCreativeExtension.Elements.CreativeExtension.elementName) {
                creativeExtensions.add(readCreativeExtension(parser))
            }
            parserChecksField = parser.suspendNext()
        }

        // Confirms that the loop stopped on this container's end tag and not on some other
        // element's.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastCreative.Elements.CreativeExtensions.elementName)
        return creativeExtensions
    }

    private suspend fun readCreativeExtension(parser: XmlPullParser): VastCreativeExtension {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastCreativeExtension.Elements.CreativeExtension.elementName)

        val attributes = parser.attributeList
        val creativeExtension = VastCreativeExtension(attributes)
        // The element's whole text becomes the content, which may be empty.
        creativeExtension.content = parser.readText()

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastCreativeExtension.Elements.CreativeExtension.elementName)
        return creativeExtension
    }

    private suspend fun readTrackingEvents(parser: XmlPullParser): List<VastTrackingEvent> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastLinearCreative.Elements.TrackingEvents.elementName)

        val trackingEvents = mutableListOf<VastTrackingEvent>()
        // This is the same walk as in readCreativeExtensions. For example, two Tracking children
        // give two events in document order, and the loop ends on the TrackingEvents end tag.
        var parserChecksField: Int = parser.suspendNext()
        while (parserChecksField != XmlPullParser.END_TAG) {
            if (parser.name == VastTrackingEvent.Elements.Tracking.elementName) {
                trackingEvents.add(readTrackingEvent(parser))
            }
            parserChecksField = parser.suspendNext()
        }

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastLinearCreative.Elements.TrackingEvents.elementName)
        return trackingEvents
    }

    private suspend fun readTrackingEvent(parser: XmlPullParser): VastTrackingEvent {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastTrackingEvent.Elements.Tracking.elementName)

        val attributes = parser.attributeList
        val trackingEvent = VastTrackingEvent(attributes)
        trackingEvent.url = parser.readText()

        // Checks that the parser sits on the Tracking end tag, which readTrackingEvents needs
        // before its next suspendNext.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastTrackingEvent.Elements.Tracking.elementName)
        return trackingEvent
    }
}
