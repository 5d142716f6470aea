/*
 * Builds a VastCompanionCreative from the Companion element of a VAST document by walking an
 * XmlPullParser with suspending helpers. The creative is created from the start tag's attributes.
 * Each child is then dispatched by tag name to a reader that consumes it. Repeatable children are
 * gathered in lists and copied onto the creative only after the closing Companion tag is
 * confirmed.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.readTextConsumingParentTag
import com.solroria.videoadvertising.vast.models.VastCompanionClickTracking
import com.solroria.videoadvertising.vast.models.VastCompanionCreative
import com.solroria.videoadvertising.vast.models.VastCreative
import com.solroria.videoadvertising.vast.models.VastStaticResource
import org.xmlpull.v1.XmlPullParser

/**
 * Has no fields, so each call works only on the parser passed to it.
 */
class VastParserAndroid : VastParser {

    /**
     * Reads the companion ad.
     * Note: It must be called when the parser is pointing at the beginning of the Companion element,
     * when parsing is finished the parser will be pointing at the Companion element's ending.
     *
     * @return [VastCompanionCreative]
     */
    suspend fun readCompanionAd(parser: XmlPullParser): VastCompanionCreative {
        suspendRequire(
            parser,
            XmlPullParser.START_TAG,
            null,
            VastCompanionCreative.Elements.Companion.elementName
        )
        // Attributes must be read now, while the parser still sits on the start tag; they are gone
        // once it advances.
        val companionCreative = VastCompanionCreative(parser.getAttributeList())
        // Repeatable children are buffered in mutable lists and turned into the creative's arrays
        // once parsing ends.
        val staticResources = mutableListOf<VastStaticResource>()
        val iFrameResources = mutableListOf<String>()
        val htmlResources = mutableListOf<String>()
        val clicks = mutableListOf<VastCreative.VastClick>()
        // The first END_TAG seen at this level ends the loop, so every branch must leave the
        // parser on its own child's end tag. Text and whitespace events have no name and match no
        // branch.
        while (suspendNext(parser) != XmlPullParser.END_TAG) {
            when (parser.name) {
                VastCompanionCreative.Elements.StaticResource.elementName -> {
                    staticResources.add(readStaticResource(parser))
                }
                VastCompanionCreative.Elements.IFrameResource.elementName -> {
                    val text =
                        readTextConsumingParentTag(VastCompanionCreative.Elements.IFrameResource.elementName, parser)
                    iFrameResources.add(text)
                }
                VastCompanionCreative.Elements.HtmlResource.elementName -> {
                    val text =
                        readTextConsumingParentTag(VastCompanionCreative.Elements.HtmlResource.elementName, parser)
                    htmlResources.add(text)
                }
                VastCompanionCreative.Elements.AdParameters.elementName -> {
                    // AdParameters, AltText, CompanionClickThrough and TrackingEvents hold one
                    // value each: if one repeats, the later one overwrites the earlier.
                    companionCreative.adParameters = readAdParameters(parser)
                }
                VastCompanionCreative.Elements.AltText.elementName -> {
                    companionCreative.altText =
                        readTextConsumingParentTag(VastCompanionCreative.Elements.AltText.elementName, parser)
                }
                VastCompanionCreative.Elements.CompanionClickThrough.elementName -> {
                    companionCreative.companionClickThrough =
                        readTextConsumingParentTag(VastCompanionCreative.Elements.CompanionClickThrough.elementName, parser)
                }
                VastCompanionClickTracking.Elements.CompanionClickTracking.elementName -> {
                    clicks.add(readCompanionClickTracking(parser))
                }
                VastCompanionCreative.Elements.TrackingEvents.elementName -> {
                    companionCreative.trackingEvents = readTrackingEvents(parser).toTypedArray()
                }
            }
        }
        // Checks that the loop stopped on the Companion end tag and not on some nested one.
        suspendRequire(parser, XmlPullParser.END_TAG, null, VastCompanionCreative.Elements.Companion.elementName)
        // These assignments run even when a list is empty, so the creative gets an empty array.
        companionCreative.staticResources = staticResources.toTypedArray()
        companionCreative.htmlResources = htmlResources.toTypedArray()
        companionCreative.iFrameResources = iFrameResources.toTypedArray()
        companionCreative.clicks = clicks.toTypedArray()

        return companionCreative
    }
}
