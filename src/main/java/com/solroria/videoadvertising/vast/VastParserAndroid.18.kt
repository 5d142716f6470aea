/*
 * Parses VAST file elements from an XmlPullParser, suspending at each parser step. Each reader
 * checks the start tag, builds its model from the element's attributes, stores the element text as
 * uri and checks the end tag. The caller must place the parser on the start tag and gets it back
 * on the end tag. readClosedCaptionFiles hands each closed caption child to readClosedCaptionFile.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.readText
import com.solroria.videoadvertising.vast.models.VastClosedCaptionFile
import com.solroria.videoadvertising.vast.models.VastInteractiveCreativeFile
import com.solroria.videoadvertising.vast.models.VastMediaFiles
import com.solroria.videoadvertising.vast.models.VastMezzanineFile
import org.xmlpull.v1.XmlPullParser

// Reads the mezzanine, interactive creative and closed caption file elements of a VAST document.
class VastParserAndroid : VastParser {

    private suspend fun readMezzanineFile(parser: XmlPullParser): VastMezzanineFile {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastMezzanineFile.Elements.Mezzanine.elementName)
        val mezzanine = VastMezzanineFile(parser.getAttributeList())
        // The end-tag check below passes only if readText leaves the parser on this element's end
        // tag.
        mezzanine.uri = parser.readText()
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastMezzanineFile.Elements.Mezzanine.elementName)
        return mezzanine
    }

    private suspend fun readInteractiveCreativeFile(parser: XmlPullParser): VastInteractiveCreativeFile {
        // Both checks here use the Mezzanine tag name, the same as readMezzanineFile.
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastMezzanineFile.Elements.Mezzanine.elementName)
        val interactiveCreative = VastInteractiveCreativeFile(parser.getAttributeList())
        interactiveCreative.uri = parser.readText()
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastMezzanineFile.Elements.Mezzanine.elementName)
        return interactiveCreative
    }

    private suspend fun readClosedCaptionFiles(parser: XmlPullParser): MutableList<VastClosedCaptionFile> {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastMediaFiles.Elements.ClosedCaptionFiles.elementName)

        val closedCaptionFiles = mutableListOf<VastClosedCaptionFile>()

        var event = parser.suspendNext()
        while (true) {
            // The loop stops at the first END_TAG, which is the parent's own end tag once no child
            // is left, so a parent with no children gives an empty list; text events have no name
            // and are passed over.
            if (event == XmlPullParser.END_TAG) break
            if (parser.name == VastClosedCaptionFile.Elements.ClosedCaptionFile.elementName) {
                // The parser comes back on the child's end tag, and the next advance moves past
                // it, so that tag does not stop the loop.
                closedCaptionFiles.add(readClosedCaptionFile(parser))
            }
            event = parser.suspendNext()
        }

        // Makes sure the END_TAG that stopped the loop belongs to ClosedCaptionFiles.
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastMediaFiles.Elements.ClosedCaptionFiles.elementName)

        return closedCaptionFiles
    }

    private suspend fun readClosedCaptionFile(parser: XmlPullParser): VastClosedCaptionFile {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VastClosedCaptionFile.Elements.ClosedCaptionFile.elementName)
        val closedCaptionFile = VastClosedCaptionFile(parser.getAttributeList())
        closedCaptionFile.uri = parser.readText()
        parser.suspendRequire(XmlPullParser.END_TAG, null, VastClosedCaptionFile.Elements.ClosedCaptionFile.elementName)
        return closedCaptionFile
    }
}
