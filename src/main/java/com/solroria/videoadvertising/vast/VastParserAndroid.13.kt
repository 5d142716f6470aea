/*
 * Turns single VAST XML elements into model objects, with one private suspending reader for each
 * kind of element. Every reader takes the same three steps on a shared XmlPullParser. It requires
 * the element's start tag, builds the model from that tag's attributes and text content, then
 * requires the matching end tag. The caller must place the parser on the element's start tag
 * first, and each reader ends with the parser on that element's end tag, so sibling elements can
 * be read one after another.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.common.readText
import com.solroria.videoadvertising.vast.models.VastAdCategory
import com.solroria.videoadvertising.vast.models.VastAdSystem
import com.solroria.videoadvertising.vast.models.VastAdVerificationParameters
import com.solroria.videoadvertising.vast.models.VastAdvertiser
import com.solroria.videoadvertising.vast.models.VastBlockedAdCategories
import com.solroria.videoadvertising.vast.models.VastImpression
import org.xmlpull.v1.XmlPullParser

// Reads the verification parameters, blocked ad categories, ad system, impression,
// ad category and advertiser elements of a VAST document.
@Suppress("NestedBlockDepth")
class VastParserAndroid : VastParser {

    /**
     * Unlike the other readers, this one builds its model without an attribute list and stores the
     * element's text in data.
     */
    private suspend fun readVerificationParameters(parser: XmlPullParser): VastAdVerificationParameters {
        // Stops before any text is consumed if the parser is not on this element's start tag.
        parser.suspendRequire(
            XmlPullParser.START_TAG, null,
            VastAdVerificationParameters.Elements.VerificationParameters.elementName
        )

        val creative = VastAdVerificationParameters().apply {
            data = readText(parser)
        }

        // Checks that readText left the parser on this element's closing tag; if the parser is
        // anywhere else, this check rejects the element.
        parser.suspendRequire(
            XmlPullParser.END_TAG, null,
            VastAdVerificationParameters.Elements.VerificationParameters.elementName
        )

        return creative
    }

    private suspend fun readBlockedAdCategories(parser: XmlPullParser): VastBlockedAdCategories {
        parser.suspendRequire(
            XmlPullParser.START_TAG, null,
            VastBlockedAdCategories.Elements.BlockedAdCategories.elementName
        )

        // The attribute list is read while the parser is still on the start tag, because
        // XmlPullParser only exposes attributes at START_TAG, and readText moves the parser past
        // it.
        val creative = VastBlockedAdCategories(parser.getAttributeList()).apply {
            content = readText(parser)
        }

        parser.suspendRequire(
            XmlPullParser.END_TAG, null,
            VastBlockedAdCategories.Elements.BlockedAdCategories.elementName
        )

        return creative
    }

    private suspend fun readVastAdSystem(parser: XmlPullParser): VastAdSystem {
        parser.suspendRequire(
            XmlPullParser.START_TAG, null,
            VastAdSystem.Elements.AdSystem.elementName
        )

        // Same order as the other readers: attributes are read first, then the text becomes
        // system.
        val adSystem = VastAdSystem(parser.getAttributeList()).apply {
            system = readText(parser)
        }

        parser.suspendRequire(
            XmlPullParser.END_TAG, null,
            VastAdSystem.Elements.AdSystem.elementName
        )

        return adSystem
    }

    private suspend fun readVastImpression(parser: XmlPullParser): VastImpression {
        parser.suspendRequire(
            XmlPullParser.START_TAG, null,
            VastImpression.Elements.Impression.elementName
        )

        // The impression's text content is stored as its url.
        val impression = VastImpression(parser.getAttributeList()).apply {
            url = readText(parser)
        }

        parser.suspendRequire(
            XmlPullParser.END_TAG, null,
            VastImpression.Elements.Impression.elementName
        )

        return impression
    }

    private suspend fun readVastAdCategory(parser: XmlPullParser): VastAdCategory {
        parser.suspendRequire(
            XmlPullParser.START_TAG, null,
            VastAdCategory.Elements.Category.elementName
        )

        val category = VastAdCategory(parser.getAttributeList()).apply {
            // this. makes the assignment go to the VastAdCategory property, since the local val
            // being initialised is also named category.
            this.category = readText(parser)
        }

        parser.suspendRequire(
            XmlPullParser.END_TAG, null,
            VastAdCategory.Elements.Category.elementName
        )

        return category
    }

    private suspend fun readVastAdvertiser(parser: XmlPullParser): VastAdvertiser {
        parser.suspendRequire(
            XmlPullParser.START_TAG, null,
            VastAdvertiser.Elements.Advertiser.elementName
        )

        val advertiser = VastAdvertiser(parser.getAttributeList()).apply {
            // As in readVastAdCategory, this. picks the model's advertiser property rather than
            // the local val with the same name.
            this.advertiser = readText(parser)
        }

        parser.suspendRequire(
            XmlPullParser.END_TAG, null,
            VastAdvertiser.Elements.Advertiser.elementName
        )

        return advertiser
    }
}
