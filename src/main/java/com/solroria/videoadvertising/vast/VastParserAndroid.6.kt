/*
 * Builds a VastLinearCreative model from the Linear element of a VAST XML document by walking an
 * XmlPullParser through suspending helpers. readLinearCreative must start on the Linear start tag.
 * It advances event by event and passes each recognised child element to its own reader;
 * readMediaFiles handles MediaFiles the same way. Each reader must consume its whole element and
 * stop on that element's closing tag, so that the caller's next advance reaches the following
 * sibling.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.readTextConsumingParentTag
import com.solroria.videoadvertising.common.extensions.hmsToDouble
import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.vast.models.VastAdParameters
import com.solroria.videoadvertising.vast.models.VastInteractiveCreativeFile
import com.solroria.videoadvertising.vast.models.VastLinearCreative
import com.solroria.videoadvertising.vast.models.VastMediaFile
import com.solroria.videoadvertising.vast.models.VastMediaFiles
import com.solroria.videoadvertising.vast.models.VastMezzanineFile
import org.xmlpull.v1.XmlPullParser

class VastParserAndroid : VastParser {

    private suspend fun readLinearCreative(parser: XmlPullParser): VastLinearCreative {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastLinearCreative.Elements.Linear.elementName)

        // The Linear attributes are read here because the parser is still on the start tag; after
        // the first advance they are no longer available.
        val vastCreative = VastLinearCreative(parser.getAttributeList())

        var event = parser.suspendNext()
        // The first END_TAG this loop sees is expected to be Linear's own close, since child
        // readers consume their own end tags. Text events have a null name, match no branch and
        // are skipped.
        while (event != XmlPullParser.END_TAG) {
            when (parser.name) {
                VastLinearCreative.Elements.Duration.elementName -> {
                    vastCreative.duration =
                        readTextConsumingParentTag(VastLinearCreative.Elements.Duration.elementName, parser).hmsToDouble()
                }
                VastLinearCreative.Elements.MediaFiles.elementName -> {
                    vastCreative.mediaFiles = readMediaFiles(parser)
                }
                VastAdParameters.Elements.AdParameters.elementName -> {
                    vastCreative.adParameters = readAdParameters(parser)
                }
                VastLinearCreative.Elements.TrackingEvents.elementName -> {
                    // The reader returns a collection, and it is copied into the array type the
                    // model stores.
                    vastCreative.trackingEvents = readTrackingEvents(parser).toTypedArray()
                }
                VastLinearCreative.Elements.VideoClicks.elementName -> {
                    vastCreative.clicks = readVideoClicks(parser).toTypedArray()
                }
                VastLinearCreative.Elements.Icons.elementName -> {
                    vastCreative.icons = readIcons(parser).toTypedArray()
                }
            }
            event = parser.suspendNext()
        }

        // Confirms that the loop stopped on Linear's closing tag, so the caller resumes just past
        // this element.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastLinearCreative.Elements.Linear.elementName)
        return vastCreative
    }

    private suspend fun readMediaFiles(parser: XmlPullParser): VastMediaFiles {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastLinearCreative.Elements.MediaFiles.elementName)

        val vastMediaFiles = VastMediaFiles()
        // MediaFile and InteractiveCreativeFile may repeat, so they are gathered in lists. A
        // Mezzanine or ClosedCaptionFiles element that appears twice simply overwrites the earlier
        // value.
        val mediaFiles = arrayListOf<VastMediaFile>()
        val interactives = arrayListOf<VastInteractiveCreativeFile>()

        var event = parser.suspendNext()
        while (event != XmlPullParser.END_TAG) {
            when (parser.name) {
                VastMediaFile.Elements.MediaFile.elementName -> {
                    mediaFiles.add(readMediaFile(parser))
                }
                VastMezzanineFile.Elements.Mezzanine.elementName -> {
                    vastMediaFiles.mezzanine = readMezzanineFile(parser)
                }
                VastInteractiveCreativeFile.Elements.InteractiveCreativeFile.elementName -> {
                    interactives.add(readInteractiveCreativeFile(parser))
                }
                VastMediaFiles.Elements.ClosedCaptionFiles.elementName -> {
                    vastMediaFiles.closedCaptionFiles = readClosedCaptionFiles(parser).toTypedArray()
                }
            }
            event = parser.suspendNext()
        }

        parser.suspendRequire(XmlPullParser.END_TAG, null, VastLinearCreative.Elements.MediaFiles.elementName)

        // The arrays are set even when nothing was found, so an empty MediaFiles element gives
        // zero-length arrays.
        vastMediaFiles.mediaFiles = mediaFiles.toTypedArray()
        vastMediaFiles.interactiveCreativeFiles = interactives.toTypedArray()
        return vastMediaFiles
    }

}
