/*
 * Parses the CompanionAds and Extension elements of a VAST XML document by walking an
 * XmlPullParser with suspending calls. Each reader checks that the parser sits on its element's
 * start tag and builds the model from that tag's attributes. It then advances one event at a time
 * until the first end tag, handing child elements to nested readers. A final check confirms that
 * this end tag belongs to the element itself, and the parser is left on it for the caller.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.skip
import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.vast.models.VastCompanionAds
import com.solroria.videoadvertising.vast.models.VastCompanionCreative
import com.solroria.videoadvertising.vast.models.VastCreativeParameter
import com.solroria.videoadvertising.vast.models.VastExtension
import org.xmlpull.v1.XmlPullParser

class VastParserAndroid : VastParser {

    private suspend fun readCompanionAds(parser: XmlPullParser): VastCompanionAds {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastCompanionAds.Elements.CompanionAds.elementName)
        val companionAds = VastCompanionAds(parser.getAttributeList())
        val companions = mutableListOf<VastCompanionCreative>()
        var event = parser.suspendNext()
        // The loop ends at the first end tag it meets, so readCompanionAd must return with the
        // parser on the Companion's own end tag, or that tag would stop collection early.
        while (event != XmlPullParser.END_TAG) {
            // Only Companion elements are read; other events are passed over without skipping
            if (parser.name == VastCompanionCreative.Elements.Companion.elementName) {
                companions.add(readCompanionAd(parser))
            }
            event = parser.suspendNext()
        }

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastCompanionAds.Elements.CompanionAds.elementName)
        // Companions keep document order, and an element with no Companion children gets an empty
        // array.
        companionAds.companions = companions.toTypedArray()

        return companionAds
    }

    private suspend fun readExtension(parser: XmlPullParser): VastExtension {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastExtension.Elements.Extension.elementName)
        val extension = VastExtension(parser.getAttributeList())
        var event = parser.suspendNext()
        while (event != XmlPullParser.END_TAG) {
            when (parser.name) {
                VastExtension.Elements.CreativeParameters.elementName -> {
                    // If a second CreativeParameters element appears, its array replaces the
                    // earlier one rather than adding to it.
                    extension.creativeParameters = readCreativeParameters(parser).toTypedArray()
                }
                // Events without a name (e.g. text) are not skipped
                null -> {}
                else -> parser.skip()
            }
            event = parser.suspendNext()
        }

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastExtension.Elements.Extension.elementName)

        return extension
    }
}
