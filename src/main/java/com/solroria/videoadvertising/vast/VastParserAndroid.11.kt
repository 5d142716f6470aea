/*
 * Turns VAST XML into a Vast model by streaming it through an XmlPullParser, and resolves wrapper
 * ads against the documents their ad tag URIs point to. parseXml positions a fresh parser at the
 * root, then hands it to readVast, and parseFromXmlParser reuses a caller's parser. readAd walks
 * one Ad element and lets its first InLine or Wrapper child fix the ad's type. unwrap and unwrapAd
 * fold a fetched wrapped ad into the wrapper ad, passing a depth counter that grows by one per
 * level.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.vast.constants.VastError
import com.solroria.videoadvertising.vast.models.Vast
import com.solroria.videoadvertising.vast.models.VastAd
import com.solroria.videoadvertising.vast.models.VastWrapper

import java.io.InputStream
import java.io.InputStreamReader

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Performs streaming parsing for [Vast] XML data.
 */
object  VastParserAndroid : VastParser {

    /**
     * Asynchronously parses XML data into a Vast model object.
     * @param xml XML data containing a valid VAST document
     */
    override suspend fun parseFromXmlString(xml: String?, count: Int): Vast =
        parseXml(xml!!.byteInputStream(),count)


    /**
     * The parser is not namespace aware and decodes the stream as UTF-8; a null stream reaches
     * setInput as a null reader.
     */
    internal suspend fun parseXml(xml: InputStream?, count: Int): Vast {
        val parserFactory = XmlPullParserFactory.newInstance()
        parserFactory.isNamespaceAware = false
        val myParser = parserFactory.newPullParser().apply {
            setInput(xml?.let { InputStreamReader(it, Charsets.UTF_8) })
        }
        // Moves past START_DOCUMENT so readVast starts at the root element.
        myParser.suspendNext()
        return readVast(myParser, count)
    }


    /**
     * count defaults to 0 for a document that is not reached through a wrapper.
     */
    internal suspend fun parseFromXmlParser(parser: XmlPullParser, count: Int = 0): Vast =
        readVast(parser, count)


    internal suspend fun unwrap(ads: List<VastAd>, count: Int): List<VastAd> {
        // The check runs once, before any ad is unwrapped; a count equal to the limit still
        // passes, so with a limit of 5 only count 6 or more throws.
        if (count > config.wrapperLimit) throw VastError.WrapperLimitReached.exception
        return ads.map { ad -> unwrapAd(ad, count) }
    }


    internal suspend fun unwrapAd(ad: VastAd, count: Int): VastAd {
        // Inline ads, and wrappers without a wrapper element or ad tag URI, come back as the same
        // instance, unchanged.
        if (ad.type != VastAd.Type.Wrapper) return ad
        val wrapper = ad.wrapper ?: return ad
        val url = wrapper.adTagUri ?: return ad
        val vast = parseFromContentsOfUrl(url, count + 1)
        // first() throws NoSuchElementException when the fetched document holds no ads.
        val wrapperAd = vast.ads.first()

        wrapperAd.adSystem?.let { ad.adSystem = it }
        // adSystem is replaced whenever the fetched ad has one, but the title only when it is
        // non-empty.
        wrapperAd.adTitle?.takeIf { title -> title.isNotEmpty() }?.let { ad.adTitle = it }

        if (wrapperAd.errors.isNotEmpty()) ad.errors += wrapperAd.errors
        // An Undetermined type in the fetched ad keeps the wrapper's own type.
        if (wrapperAd.type != VastAd.Type.Undetermined) ad.type = wrapperAd.type

        ad.impressions += wrapperAd.impressions

        // Creatives are paired by position; fetched creatives past the wrapper's count are
        // ignored, and the wrapper's extra creatives are left as they are.
        ad.creatives.forEachIndexed { index, creative ->
            if (index < wrapperAd.creatives.size) {
                val wrapperCreative = wrapperAd.creatives[index]
                wrapperCreative.linear?.let { linear ->
                    creative.linear?.let {
                        it.duration = linear.duration
                        it.mediaFiles?.mediaFiles?.let {
                            it + linear.mediaFiles.mediaFiles
                        }
                    }
                    creative.linear?.let {
                        it.mediaFiles?.interactiveCreativeFiles?.let {
                            it + linear.mediaFiles.interactiveCreativeFiles
                        }
                    }
                    creative.linear?.let {
                        it.trackingEvents?.let {
                            it + linear.trackingEvents
                        }
                    }
                    creative.linear?.let {
                        it.icons?.let {
                            it + linear.icons
                        }
                    }
                    creative.linear?.let {
                        it.clicks?.let {
                            it + linear.clicks
                        }
                    }
                }
                wrapperCreative.companionAds?.let { companionAds ->
                    if (creative.companionAds == null) {
                        creative.companionAds = companionAds
                    } else {
                        creative.companionAds?.companions?.let {
                            it + companionAds.companions
                        }
                    }
                }
            }
            ad.creatives[index] = creative
        }

        ad.extensions += wrapperAd.extensions

        return ad
    }

    internal suspend fun readAd(parser: XmlPullParser): VastAd {
        val namespace: String? = null
        val tag = VastAd.Elements.Ad.elementName

        // Event type 2 is START_TAG and 3 is END_TAG, so the parser must stand on an Ad start tag
        // and its attributes seed the model.
        parser.suspendRequire(2, namespace, tag)
        var ad = VastAd(parser.getAttributeList())

        var next = parser.suspendNext()
        // The first END_TAG ends the loop, so readInlineVastAd and readWrapperVastAd must consume
        // their own elements through to their end tags.
        while (next != 3) {
            if (ad.type == VastAd.Type.Undetermined) {
                when (parser.name) {
                    VastAd.Elements.InLine.elementName -> {
                        ad.type = VastAd.Type.Inline
                        ad = readInlineVastAd(ad, parser)
                    }
                    VastWrapper.Elements.Wrapper.elementName -> {
                        ad.type = VastAd.Type.Wrapper
                        ad = readWrapperVastAd(ad, parser)
                    }
                }
            } else {
                // Once the ad type is known, any further element makes the document invalid.
                val name = parser.name
                // Text events such as whitespace have a null name and are skipped; any named
                // element after the type is set throws.
                if (name != null) {
                    throw VastError.InvalidVastDocument.exception
                }
            }
            next = parser.suspendNext()
        }

        // Confirms the end tag that stopped the loop belongs to Ad.
        parser.suspendRequire(3, namespace, tag)
        return ad
    }
}
