/*
 * Reads VAST Creative and ViewableImpression elements from an XmlPullParser into model objects.
 * Each reader first checks that the parser stands on the element's start tag and builds the model
 * from that tag's attributes. It then steps through the children until an end tag, choosing what
 * to do by child name. Creative children go to separate reader methods, while the viewability
 * children are gathered as text. Each reader ends by checking that it stands on its own end tag,
 * so the caller finds the parser left there.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.readTextConsumingParentTag
import com.solroria.videoadvertising.vast.models.VastCompanionAds
import com.solroria.videoadvertising.vast.models.VastCreative
import com.solroria.videoadvertising.vast.models.VastLinearCreative
import com.solroria.videoadvertising.vast.models.VastNonLinearAdsCreative
import com.solroria.videoadvertising.vast.models.VastUniversalAdId
import com.solroria.videoadvertising.vast.models.VastViewableImpression
import org.xmlpull.v1.XmlPullParser

class VastParserAndroid: VastParser {

    internal suspend fun readVastCreative(parser: XmlPullParser) : VastCreative {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastCreative.Elements.Creative.elementName)
        val creative = VastCreative(parser.getAttributeList())
        var event = parser.suspendNext()
        // The loop stops at the first END_TAG that suspendNext reaches, so each child reader must
        // leave the parser on that child's own end tag. The next suspendNext then moves past it to
        // a sibling or to the closing Creative tag.
        while (event != XmlPullParser.END_TAG) {
            val name = parser.name
            // Whitespace text between tags has a null name and matches no branch, so it is stepped
            // over.
            when (name) {
                VastUniversalAdId.Elements.UniversalAdId.elementName -> {creative.universalAdId = readUniversalAdId(parser)}
                VastCreative.Elements.CreativeExtensions.elementName ->  creative.creativeExtensions = readCreativeExtensions(parser).toTypedArray()
                VastLinearCreative.Elements.Linear.elementName -> creative.linear  = readLinearCreative(parser)
                VastCreative.Elements.NonLinearAds.elementName -> creative.nonLinearAds = readNonLinearCreatives(parser)
                VastCompanionAds.Elements.CompanionAds.elementName -> creative.companionAds = readCompanionAds(parser)
            }
            event = parser.suspendNext()
        }
        // Confirms that the END_TAG which ended the loop belongs to Creative and not to some
        // child.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastCreative.Elements.Creative.elementName)
        return creative
    }

    internal suspend fun readViewableImpression(parser: XmlPullParser) : VastViewableImpression {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastViewableImpression.Elements.ViewableImpression.elementName)

        val viewableImpression = VastViewableImpression(parser.getAttributeList())
        // Repeated Viewable, NotViewable and ViewUndetermined tags are kept in document order. For
        // example, two Viewable tags give a two-element viewable array.
        val viewable = mutableListOf<String>()
        val notViewable = mutableListOf<String>()
        val viewUndetermined = mutableListOf<String>()

        var event = parser.suspendNext()
        while (event != XmlPullParser.END_TAG) {
            when (parser.name) {
                VastViewableImpression.Elements.Viewable.elementName -> {
                    viewable.add(readTextConsumingParentTag(VastViewableImpression.Elements.Viewable.elementName, parser))}
                VastViewableImpression.Elements.NotViewable.elementName -> {
                    notViewable.add(readTextConsumingParentTag(VastViewableImpression.Elements.NotViewable.elementName, parser))}
                VastViewableImpression.Elements.ViewUndetermined.elementName -> {
                    viewUndetermined.add(readTextConsumingParentTag(VastViewableImpression.Elements.ViewUndetermined.elementName, parser))}
            }
            event = parser.suspendNext()
        }
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastViewableImpression.Elements.ViewableImpression.elementName)
        // A kind that never appears becomes an empty array, not null.
        viewableImpression.viewable = viewable.toTypedArray()
        viewableImpression.notViewable = notViewable.toTypedArray()
        viewableImpression.viewUndetermined = viewUndetermined.toTypedArray()
        return viewableImpression
    }
}
