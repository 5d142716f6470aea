/*
 * Parses parts of a VAST ad document from an XmlPullParser into model objects, using suspending
 * pull steps. Each reader expects the parser to sit on its element's start tag. It builds the
 * model from that tag's attributes, fills one field from the element's text, then requires the
 * matching end tag. That leaves the parser on the closing tag for the caller. readCreatives walks
 * the children of <Creatives> and hands each <Creative> to readVastCreative.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.attributeList
import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.common.readText
import com.solroria.videoadvertising.vast.models.VastAd
import com.solroria.videoadvertising.vast.models.VastCompanionClickTracking
import com.solroria.videoadvertising.vast.models.VastCreative
import com.solroria.videoadvertising.vast.models.VastNonLinearClickTracking
import com.solroria.videoadvertising.vast.models.VastPricing
import com.solroria.videoadvertising.vast.models.VastSurvey
import org.xmlpull.v1.XmlPullParser

class VastParserAndroid : VastParser {

    // Read a <Pricing> element and its numeric value
    private suspend fun readVastPricing(parser: XmlPullParser): VastPricing {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastPricing.Elements.Pricing.elementName)

        // Attributes are read here because XmlPullParser only exposes them while it is positioned
        // on the start tag; once readText advances, they are gone.
        val pricing = VastPricing(parser.attributeList)

        val value = parser.readText()

        pricing.pricing = value.toDouble()

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastPricing.Elements.Pricing.elementName)

        return pricing
    }

    // Read a <Survey> element and its text
    private suspend fun readVastSurvey(parser: XmlPullParser): VastSurvey {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastSurvey.Elements.Survey.elementName)

        val survey = VastSurvey(parser.attributeList)

        survey.survey = parser.readText()

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastSurvey.Elements.Survey.elementName)

        return survey
    }

    // Read and create list of creatives defined in the <Creatives> section
    private suspend fun readCreatives(parser: XmlPullParser): List<VastCreative> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastAd.Elements.Creatives.elementName)

        val creatives = mutableListOf<VastCreative>()

         var eventType = parser.suspendNext()
         // The loop ends at the first END_TAG that suspendNext returns, so the check below
         // requires that tag to be </Creatives>.
         while (eventType != XmlPullParser.END_TAG) {
             // Text and whitespace events have a null name, so they never match and are skipped.
             if (parser.name == VastCreative.Elements.Creative.elementName) {
                 creatives.add(readVastCreative(parser))
             }

             eventType = parser.suspendNext()
         }

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastAd.Elements.Creatives.elementName)

        return creatives
    }

    // Parse a <NonLinearClickTracking> element and its URL.
    private suspend fun readNonLinearClickTracking(parser: XmlPullParser): VastNonLinearClickTracking {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastNonLinearClickTracking.Elements.NonLinearClickTracking.elementName)

        val nonLinearClickTracking = VastNonLinearClickTracking(parser.attributeList)
        // The element text is stored as-is as the URL.
        nonLinearClickTracking.url = parser.readText()

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastNonLinearClickTracking.Elements.NonLinearClickTracking.elementName)

        return nonLinearClickTracking
    }

    // Parse a <CompanionClickTracking> element and its URL.
    private suspend fun readCompanionClickTracking(parser: XmlPullParser): VastCompanionClickTracking {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastCompanionClickTracking.Elements.CompanionClickTracking.elementName)

        val companionClickTracking = VastCompanionClickTracking(parser.attributeList)
        companionClickTracking.url = parser.readText()

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastCompanionClickTracking.Elements.CompanionClickTracking.elementName)

        return companionClickTracking
    }

}
