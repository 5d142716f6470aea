/*
 * Reads the Wrapper element of a VAST ad from an XmlPullParser and fills the supplied VastAd in
 * place. Parsing starts on the Wrapper start tag and steps through its children. Each known child
 * name goes to a matching reader, and its result is stored on the ad. Impressions and errors are
 * gathered in local lists and written to the ad only after the closing tag has been checked.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.readText
import com.solroria.videoadvertising.common.readTextConsumingParentTag
import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.vast.models.VastAd
import com.solroria.videoadvertising.vast.models.VastAdSystem
import com.solroria.videoadvertising.vast.models.VastAdVerification
import com.solroria.videoadvertising.vast.models.VastBlockedAdCategories
import com.solroria.videoadvertising.vast.models.VastCreative
import com.solroria.videoadvertising.vast.models.VastExtension
import com.solroria.videoadvertising.vast.models.VastImpression
import com.solroria.videoadvertising.vast.models.VastPricing
import com.solroria.videoadvertising.vast.models.VastViewableImpression
import com.solroria.videoadvertising.vast.models.VastWrapper
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class VastParserAndroid : VastParser {

    /**
     * Private reader for wrapper VAST Ad
     */
    @Throws(XmlPullParserException::class)
    private suspend fun readWrapperVastAd(vastAd: VastAd, parser: XmlPullParser): VastAd {
        val Wrapper = VastWrapper.Elements.Wrapper.elementName
        suspendRequire(parser, XmlPullParser.START_TAG, null, Wrapper)
        // Attributes must be read now, while the parser still sits on the Wrapper start tag,
        // because the next advance moves it off that tag.
        val wrapper = VastWrapper(getAttributeList(parser))
        var adList: MutableList<VastImpression> = mutableListOf()
        var errorList: MutableList<String> = mutableListOf()

        // The loop ends at the first END_TAG returned here, so the readers called below must
        // consume their whole element for that tag to be the Wrapper's own.
        while (suspendNext(parser) != XmlPullParser.END_TAG) {
            val tagType = parser.name
            // Unknown elements are skipped
            when {
                //VAST ElementName
                tagType == VastImpression.Elements.Impression.elementName ->
                    adList.add(readVastImpression(parser))
                // A repeated single-valued child overwrites the earlier value, so the last one
                // wins, unlike impressions and errors, which accumulate in document order.
                tagType == VastWrapper.Elements.VastAdTagUri.elementName -> wrapper.adTagUri =
                    parser.readText()
                tagType == VastAdSystem.Elements.AdSystem.elementName -> vastAd.adSystem =
                    readVastAdSystem(parser)
                tagType == VastPricing.Elements.Pricing.elementName -> vastAd.pricing =
                    readVastPricing(parser)
                tagType == VastAd.Elements.Error.elementName -> errorList.add(
                    readTextConsumingParentTag(VastAd.Elements.Error.elementName, parser)
                )
                tagType == VastViewableImpression.Elements.ViewableImpression.elementName ->
                    vastAd.viewableImpression = readViewableImpression(parser)
                tagType == VastAd.Elements.AdVerifications.elementName ->
                    vastAd.adVerifications = readAdVerifications(parser).toTypedArray()
                tagType == VastAd.Elements.Extensions.elementName ->
                    vastAd.extensions = readExtensions(parser).toTypedArray()
                tagType == VastAd.Elements.Creatives.elementName ->
                    vastAd.creatives = readCreatives(parser).toTypedArray()
                tagType == VastBlockedAdCategories.Elements.BlockedAdCategories.elementName ->
                    vastAd.blockedAdCategories = readBlockedAdCategories(parser)
            }
        }
        // Checks that the END_TAG that stopped the loop closes Wrapper and not some other element.
        suspendRequire(parser, XmlPullParser.END_TAG, null, Wrapper)

        // This replaces any arrays already on vastAd. With no Impression or Error children, the
        // arrays are empty rather than null.
        vastAd.impressions = adList.toTypedArray()
        vastAd.errors = errorList.toTypedArray()
        vastAd.wrapper = wrapper

        // The same VastAd instance that was passed in is returned.
        return vastAd
    }
}
