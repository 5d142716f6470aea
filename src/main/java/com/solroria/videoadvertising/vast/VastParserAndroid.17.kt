/*
 * Reads parts of a VAST document from an XmlPullParser, suspending at each parser step. Each
 * reader first requires its expected start tag and builds a model from that tag's attributes. It
 * then fills the model from child text or child elements and finally requires the matching end
 * tag, leaving the parser on that end tag for the caller's next step. The fallback image list
 * reader delegates each image to readIconFallbackImage, which in turn uses readStaticResource for
 * its nested resource.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.readText
import com.solroria.videoadvertising.common.readTextConsumingParentTag
import com.solroria.videoadvertising.vast.models.VastIconClickTracking
import com.solroria.videoadvertising.vast.models.VastIconClicks
import com.solroria.videoadvertising.vast.models.VastIconFallbackImage
import com.solroria.videoadvertising.vast.models.VastMediaFile
import com.solroria.videoadvertising.vast.models.VastStaticResource
import org.xmlpull.v1.XmlPullParser

// Suspend functions that read the icon click tracking, icon fallback images, static resources
// and media files of a VAST document.
class VastParserAndroid : VastParser {
    private suspend fun readIconFallbackImages(parser: XmlPullParser): List<VastIconFallbackImage> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastIconClicks.Elements.IconFallbackImages.elementName)
        val vastIconFallbackImages = mutableListOf<VastIconFallbackImage>()

        var eventType = parser.suspendNext()
        // Each child reader returns with the parser on its own end tag, and the suspendNext call
        // below moves past it, so the END_TAG that stops this loop belongs to IconFallbackImages
        // itself.
        while (eventType != XmlPullParser.END_TAG) {
            // Text and whitespace events have a null name, so they match nothing here and are
            // skipped.
            when (parser.name) {
                VastIconFallbackImage.Elements.IconClickFallbackImage.elementName -> vastIconFallbackImages.add(
                    readIconFallbackImage(parser)
                )
            }
            eventType = parser.suspendNext()
        }

        // Checks that the loop stopped on the IconFallbackImages end tag rather than some other
        // element's end tag.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastIconClicks.Elements.IconFallbackImages.elementName)
        return vastIconFallbackImages
    }

    private suspend fun readIconFallbackImage(parser: XmlPullParser): VastIconFallbackImage {
        val iconClickFallbackImage = VastIconFallbackImage.Elements.IconClickFallbackImage
        parser.suspendRequire(XmlPullParser.START_TAG, null, iconClickFallbackImage.elementName)
        // Attributes must be read now, while the parser is still on the start tag.
        val vastIconFallbackImage = VastIconFallbackImage(getAttributeList(parser))

        var eventType = parser.suspendNext()
        while (eventType != XmlPullParser.END_TAG) {
            val name = parser.name
            if (name == VastIconFallbackImage.Elements.AltText.elementName) {
                // Passing the AltText name lets the helper consume through that end tag, so the
                // next suspendNext moves on to a sibling.
                vastIconFallbackImage.altText =
                    readTextConsumingParentTag(VastIconFallbackImage.Elements.AltText.elementName, parser)
            } else if (name == VastStaticResource.Elements.StaticResource.elementName) {
                // The nested resource reader returns on the StaticResource end tag, keeping this
                // loop's END_TAG check aimed at the parent.
                vastIconFallbackImage.staticResource = readStaticResource(parser)
            }
            eventType = parser.suspendNext()
        }

        // Fails if a child reader left the parser on an end tag other than IconClickFallbackImage.
        parser.suspendRequire(
            XmlPullParser.END_TAG,
            null,
            VastIconFallbackImage.Elements.IconClickFallbackImage.elementName
        )
        return vastIconFallbackImage
    }

    private suspend fun readStaticResource(parser: XmlPullParser): VastStaticResource {
        val staticResource = VastStaticResource.Elements.StaticResource
        parser.suspendRequire(XmlPullParser.START_TAG, null, staticResource.elementName)
        val vastStaticResource = VastStaticResource(getAttributeList(parser))
        // The require below expects readText to leave the parser on the StaticResource end tag.
        vastStaticResource.url = readText(parser)

        parser.suspendRequire(XmlPullParser.END_TAG, null, staticResource.elementName)
        return vastStaticResource
    }

    private suspend fun readMediaFile(parser: XmlPullParser): VastMediaFile {
        val mediaFile = VastMediaFile.Elements.MediaFile
        parser.suspendRequire(XmlPullParser.START_TAG, null, mediaFile.elementName)
        val vastMediaFile = VastMediaFile(getAttributeList(parser))

        // The element's text content is taken as the media file URI.
        vastMediaFile.uri = readText(parser)
        parser.suspendRequire(XmlPullParser.END_TAG, null, mediaFile.elementName)
        return vastMediaFile
    }

    private suspend fun readIconClickTracking(parser: XmlPullParser): VastIconClickTracking {
        val iconClickTracking = VastIconClicks.Elements.IconClickTracking
        parser.suspendRequire(XmlPullParser.START_TAG, null, iconClickTracking.elementName)
        val vastIconClickTracking = VastIconClickTracking(getAttributeList(parser))

        // The tracking URL is the element's text content, and the require below then checks the
        // closing tag.
        vastIconClickTracking.url = readText(parser)
        parser.suspendRequire(XmlPullParser.END_TAG, null, iconClickTracking.elementName)
        return vastIconClickTracking
    }
}
