/*
 * Parses the InLine part of a VAST ad from an XML pull parser into a VastAd, suspending on each
 * parser step. readInlineVastAd starts on the InLine start tag, steps through the events inside
 * it, hands each recognized child element to its own reader, and ends on the matching end tag.
 * Repeatable children are gathered in local lists and written to the ad only after the loop.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.readTextConsumingParentTag
import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.vast.models.VastAd
import com.solroria.videoadvertising.vast.models.VastAdCategory
import com.solroria.videoadvertising.vast.models.VastAdSystem
import com.solroria.videoadvertising.vast.models.VastAdvertiser
import com.solroria.videoadvertising.vast.models.VastImpression
import com.solroria.videoadvertising.vast.models.VastPricing
import com.solroria.videoadvertising.vast.models.VastSurvey
import com.solroria.videoadvertising.vast.models.VastViewableImpression
import org.xmlpull.v1.XmlPullParser

class VastParserAndroid : VastParser {

    // Reads the children of an InLine element into the given ad; unknown children are skipped.
    suspend fun readInlineVastAd(vastAd: VastAd, parser: XmlPullParser): VastAd {
        // The parser must sit on the InLine start tag when this is called.
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastAd.Elements.InLine.elementName)
        // These four element kinds may repeat, so each occurrence appends to a list instead of
        // overwriting a field.
        val impressions = mutableListOf<VastImpression>()
        val categories = mutableListOf<VastAdCategory>()
        val surveys = mutableListOf<VastSurvey>()
        val errors = mutableListOf<String>()
        var eventType = parser.suspendNext()

        // The loop stops at the first END_TAG event it meets, so each reader must consume its
        // element through its own end tag, or the loop would end early.
        while (eventType != XmlPullParser.END_TAG) {
            // Text and whitespace events have no name, match no branch, and are simply stepped
            // over.
            when (parser.name) {
                // Single-valued children overwrite their field, so a second AdSystem replaces the
                // first.
                VastAdSystem.Elements.AdSystem.elementName -> vastAd.adSystem = readVastAdSystem(parser)
                VastAd.Elements.AdTitle.elementName -> vastAd.adTitle =
                    readTextConsumingParentTag(VastAd.Elements.AdTitle.elementName, parser)
                VastImpression.Elements.Impression.elementName -> impressions.add(readVastImpression(parser))
                VastAd.Elements.AdServingId.elementName -> vastAd.adServingId =
                    readTextConsumingParentTag(VastAd.Elements.AdServingId.elementName, parser)
                VastAdCategory.Elements.Category.elementName -> categories.add(readVastAdCategory(parser))
                VastAd.Elements.Description.elementName -> vastAd.description =
                    readTextConsumingParentTag(VastAd.Elements.Description.elementName, parser)
                VastAdvertiser.Elements.Advertiser.elementName -> vastAd.advertiser = readVastAdvertiser(parser)
                VastPricing.Elements.Pricing.elementName -> vastAd.pricing = readVastPricing(parser)
                VastSurvey.Elements.Survey.elementName -> surveys.add(readVastSurvey(parser))
                VastAd.Elements.Error.elementName -> errors.add(
                    readTextConsumingParentTag(VastAd.Elements.Error.elementName, parser)
                )
                VastAd.Elements.Extensions.elementName -> vastAd.extensions = readExtensions(parser).toTypedArray()
                VastViewableImpression.Elements.ViewableImpression.elementName -> vastAd.viewableImpression = readViewableImpression(parser)
                VastAd.Elements.AdVerifications.elementName -> vastAd.adVerifications = readAdVerifications(parser).toTypedArray()
                VastAd.Elements.Creatives.elementName -> vastAd.creatives = readCreatives(parser).toTypedArray()
                // toInt throws on non-numeric text: "30" gives 30, but "30s" fails the whole
                // parse.
                VastAd.Elements.Expires.elementName -> vastAd.expires =
                    readTextConsumingParentTag(VastAd.Elements.Expires.elementName, parser).toInt()
            }

            eventType = parser.suspendNext()
        }

        // After the loop the parser must be on the InLine end tag.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastAd.Elements.InLine.elementName)
        // A kind that never appeared becomes an empty array, not null.
        vastAd.impressions = impressions.toTypedArray()
        vastAd.adCategories = categories.toTypedArray()
        vastAd.surveys = surveys.toTypedArray()
        vastAd.errors = errors.toTypedArray()

        return vastAd
    }
}
