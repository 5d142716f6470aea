/*
 * Turns a VAST XML document into a Vast model by walking it with a pull parser whose calls
 * suspend. The root's attributes build the Vast, then its children are read in order: Ad elements
 * go through readAd, and Error elements add their text as URLs. The ads then pass through unwrap
 * with the caller's count before being stored on the Vast with the error URLs.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.readText
import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.vast.constants.VastError
import com.solroria.videoadvertising.vast.models.Vast
import com.solroria.videoadvertising.vast.models.VastAd
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class VastParserAndroid : VastParser {

    /**
     * Expects the parser on the opening Vast tag; I/O failures become InvalidXmlDocument and
     * pull-parser failures become InvalidVastDocument.
     */
    private suspend fun readVast(parser: XmlPullParser, count: Int): Vast {

        try {
            parser.suspendRequire(XmlPullParser.START_TAG, null, Vast.Elements.Vast.elementName)

            val attributes = getAttributeList(parser)
            val vast = Vast(attributes)

            var errorURLs = ArrayList<String>()
            var ads = ArrayList<VastAd>()
            var event = parser.suspendNext()

            // Events that are neither Ad nor Error, such as text between tags, match no branch and
            // are skipped.
            while (event != XmlPullParser.END_TAG) {
                when (parser.name) {
                    VastAd.Elements.Ad.elementName -> {
                        // An Ad after any Error, or an Error after any Ad, rejects the whole
                        // document.
                        if (errorURLs.size != 0) {
                            println("$$$ <Error> or <Ad> may be provided but not both")
                            throw VastError.InvalidVastDocument.exception
                        }
                        ads.add(readAd(parser))
                    }
                    Vast.Elements.Error.elementName -> {
                        if (ads.size != 0) {
                            println("$$$ <Error> or <Ad> may be provided but not both")
                            throw VastError.InvalidVastDocument.exception
                        }
                        errorURLs.add(parser.readText())
                    }
                }

                event = parser.suspendNext()
            }

            // The loop ends on the first end tag, and it must be the closing Vast tag.
            parser.suspendRequire(XmlPullParser.END_TAG, null, Vast.Elements.Vast.elementName)

            // Falls back to the ads as read if unwrapping fails
            val unWrappedAds = try {
                unwrap(ads, count).toMutableList()
            } catch (e: Exception) {
                ads
            }

            // Both arrays are set only after the closing tag has been confirmed.
            vast.ads = unWrappedAds.toTypedArray()
            vast.errors = errorURLs.toTypedArray()

            return vast
        } catch (e: IOException) {
            throw VastError.InvalidXmlDocument.exception
        } catch (e: XmlPullParserException) {
            throw VastError.InvalidVastDocument.exception
        }
    }
}
