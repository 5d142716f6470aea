/*
 * Parses VMAP XML into a Vmap model by passing a single pull parser through nested readers. Each
 * reader starts on its element's START_TAG and returns with the parser on an END_TAG, so the
 * caller's loop can advance from there. Input from a URL or from a string both goes to parseXml,
 * which builds the parser and calls readVmap. readVmap handles AdBreak and Extensions children,
 * and readAdBreak handles AdSource, TrackingEvents and Extensions. VASTAdData content goes to the
 * shared VAST parser on the same parser instance.
 */
package com.solroria.videoadvertising.vmap

import com.solroria.videoadvertising.common.ParserConfig
import com.solroria.videoadvertising.common.getAttributeList
import com.solroria.videoadvertising.common.readText
import com.solroria.videoadvertising.common.skip
import com.solroria.videoadvertising.common.extensions.suspendNext
import com.solroria.videoadvertising.common.extensions.suspendRequire
import com.solroria.videoadvertising.common.services.NetworkService
import com.solroria.videoadvertising.vast.VastParserAndroid
import com.solroria.videoadvertising.vast.VastParserFactory
import com.solroria.videoadvertising.vast.models.Vast
import com.solroria.videoadvertising.vmap.constants.VmapError
import com.solroria.videoadvertising.vmap.models.Vmap
import com.solroria.videoadvertising.vmap.models.VmapAdBreak
import com.solroria.videoadvertising.vmap.models.VmapAdSource
import com.solroria.videoadvertising.vmap.models.VmapExtension
import com.solroria.videoadvertising.vmap.models.VmapTrackingEvent

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Android specific [VmapParser] implementation. Provides parsing for VMAP documents from
 * an XML string or from a URL. The internal VAST parser is created from the initial [config].
 */

object VmapParserAndroid : VmapParser {
    override var config = ParserConfig()
    /**
     * Built once, when the object initializes, from the default config on the line above;
     * reassigning config later does not rebuild it. The cast throws if the factory returns any
     * other parser type.
     */
    private val vastParser = VastParserFactory.createVastParser(config) as VastParserAndroid
    /**
     * Internal and mutable so code in this module can replace the service that performs the GET
     * request.
     */
    internal var networkService = NetworkService()

    /**
     * Any failure, from the network or from parsing, reaches the caller as UnableToParseDocument.
     * This includes the more specific errors readVmap throws, so callers of this entry point
     * cannot tell them apart.
     */
    override suspend fun parseFromContentsOfUrl(url: String, wrapperDepth: Int): Vmap {
        // Make a network request
        var inputStream: InputStream? = null
        try {
            inputStream = networkService.makeGetRequest(url, config.networkTimeout)
        } catch (error: Exception) {
            throw VmapError.UnableToParseDocument.exception
        }

        try {
            return parseXml(inputStream)
        } catch (error: Exception) {
            throw VmapError.UnableToParseDocument.exception
        } finally {
            try {
                inputStream?.close()
            } catch (error: IOException) {
            }
        }
    }

    /**
     * Unlike the URL path, errors from readVmap are not rewrapped, so callers see
     * InvalidXmlDocument or InvalidVmapDocument directly. toByteArray encodes as UTF-8, which
     * matches the UTF-8 reader parseXml wraps around the stream.
     */
    override suspend fun parseFromXmlString(xml: String, wrapperDepth: Int): Vmap {
        return parseXml(ByteArrayInputStream(xml.toByteArray()))
    }


    internal suspend fun parseXml(xml: InputStream?): Vmap {
        val factory = XmlPullParserFactory.newInstance()
        // With namespace processing off, getName returns the raw element name including any
        // prefix, and every comparison below checks that raw text against the element name
        // constants.
        factory.isNamespaceAware = false
        val parser = factory.newPullParser()
        parser.setInput(xml?.let { InputStreamReader(it, Charsets.UTF_8) })

        // Advances past the document start so that readVmap's first require sees the first event
        // of the document.
        parser.suspendNext()
        return readVmap(parser)
    }


    /**
     * Only IOException and XmlPullParserException are mapped to VMAP errors here; any other
     * exception from a child reader propagates unchanged.
     */
    internal suspend fun readVmap(parser: XmlPullParser): Vmap {
        try {
            parser.suspendRequire(
                XmlPullParser.START_TAG, null, Vmap.Elements.Vmap.elementName
            )
            val attrs = parser.getAttributeList()
            val vmap = Vmap(attrs)
            val adBreaks = ArrayList<VmapAdBreak>()
            var eventType = parser.suspendNext()
            // The loop stops at the first END_TAG it meets. That tag is the VMAP end tag only
            // because each child reader consumes its whole subtree. Text events have a null name
            // and match no branch.
            while (eventType != XmlPullParser.END_TAG) {
                val name = parser.name
                if (name == VmapAdBreak.Elements.AdBreak.elementName) {
                    adBreaks.add(readAdBreak(parser))
                } else if (name == VmapExtension.Elements.Extensions.elementName) {
                    // A later Extensions block replaces an earlier one rather than adding to it.
                    vmap.extensions = readExtensions(parser)
                }
                eventType = parser.suspendNext()
            }
            parser.suspendRequire(
                XmlPullParser.END_TAG, null, Vmap.Elements.Vmap.elementName
            )

            // Ad breaks keep document order, and a VMAP with no AdBreak children yields an empty
            // array.
            vmap.adBreaks = adBreaks.toTypedArray()
            return vmap
        } catch (e: IOException) {
            throw VmapError.InvalidXmlDocument.exception
        } catch (e: XmlPullParserException) {
            throw VmapError.InvalidVmapDocument.exception
        }

    }

    /**
     * Unlike the other readers, this one does not require its closing tag; it returns with the
     * parser on whichever END_TAG stopped its loop.
     */
    internal suspend fun readAdBreak(parser: XmlPullParser): VmapAdBreak {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VmapAdBreak.Elements.AdBreak.elementName)
        val attrs = parser.getAttributeList()
        val adBreak = VmapAdBreak(attrs)
        var eventType = parser.suspendNext()
        while (eventType != XmlPullParser.END_TAG) {
            val name = parser.name
            if (name == VmapAdSource.Elements.AdSource.elementName) {
                // Only the first AdSource is passed to readAdSource; once one is stored, later
                // AdSource start tags skip this call.
                if (adBreak.adSource == null) {
                    adBreak.adSource = readAdSource(parser)
                } else {
                    skip(parser)
                }
            } else if (name == VmapTrackingEvent.Elements.TrackingEvents.elementName) {
                // TrackingEvents is read only while the stored array is empty. So if the first
                // block has no Tracking children, a later block is still read and replaces it.
                if (adBreak.trackingEvents.isEmpty()) {
                    adBreak.trackingEvents = readTrackingEvents(parser)
                } else {
                    skip(parser)
                }
            } else if (name == VmapExtension.Elements.Extensions.elementName) {
                // As in readVmap, the last Extensions block in the break wins.
                adBreak.extensions = readExtensions(parser)
            }
            eventType = parser.suspendNext()
        }
        return adBreak
    }

    internal suspend fun readAdSource(parser: XmlPullParser): VmapAdSource? {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VmapAdSource.Elements.AdSource.elementName)
        val attrs = parser.getAttributeList()
        val adSource = VmapAdSource(attrs)
        var eventType = parser.suspendNext()
        while (eventType != XmlPullParser.END_TAG) {
            val name = parser.name
            if (name == VmapAdSource.Elements.VastAdData.elementName) {
                adSource.vastAdData = readVastAdData(parser)
            } else if (name == VmapAdSource.Elements.AdTagUri.elementName) {
                // templateType is read before readText because attributes are only available while
                // the parser sits on the start tag. The AdTagUri and CustomAdData branches share
                // this field, so the last one processed sets it.
                adSource.templateType = parser.getAttributeValue(null, "templateType")
                adSource.adTagUri = readText(parser)
            } else if (name == VmapAdSource.Elements.CustomAdData.elementName) {
                adSource.templateType = parser.getAttributeValue(null, "templateType")
                adSource.customAdData = readText(parser)
            }

            eventType = parser.suspendNext()
        }
        parser.suspendRequire(XmlPullParser.END_TAG, null, VmapAdSource.Elements.AdSource.elementName)

        return adSource
    }


    /**
     * Returns the last VAST element found inside VASTAdData, or null when there is none.
     */
    internal suspend fun readVastAdData(parser: XmlPullParser): Vast? {
        parser.suspendRequire(
            XmlPullParser.START_TAG, null, VmapAdSource.Elements.VastAdData.elementName
        )
        var vast: Vast? = null
        var eventType = parser.suspendNext()
        while (eventType != XmlPullParser.END_TAG) {
            if (parser.name == Vast.Elements.Vast.elementName) {
                // The VAST parser reads from this same parser instance. It must return with the
                // parser on the VAST end tag for this loop and the closing require below to line
                // up.
                vast = vastParser.parseFromXmlParser(parser)
            }
            eventType = parser.suspendNext()
        }
        parser.suspendRequire(
            XmlPullParser.END_TAG, null, VmapAdSource.Elements.VastAdData.elementName
        )

        return vast
    }

    /**
     * Tracking entries keep document order, and children with any other name are not read.
     */
    internal suspend fun readTrackingEvents(parser: XmlPullParser): Array<VmapTrackingEvent> {
        val eventList = ArrayList<VmapTrackingEvent>()

        parser.suspendRequire(
            XmlPullParser.START_TAG,
            null,
            VmapTrackingEvent.Elements.TrackingEvents.elementName
        )
        var eventType = parser.suspendNext()
        while (eventType != XmlPullParser.END_TAG) {
            if (parser.name == VmapTrackingEvent.Elements.Tracking.elementName) {
                val trackingEvent = readTrackingEvent(parser)
                eventList.add(trackingEvent)
            }
            eventType = parser.suspendNext()
        }
        parser.suspendRequire(
            XmlPullParser.END_TAG,
            null,
            VmapTrackingEvent.Elements.TrackingEvents.elementName
        )

        return eventList.toTypedArray()
    }

    internal suspend fun readTrackingEvent(parser: XmlPullParser): VmapTrackingEvent {
        parser.suspendRequire(
            XmlPullParser.START_TAG, null,
            VmapTrackingEvent.Elements.Tracking.elementName
        )
        val attrs = parser.getAttributeList()
        val trackingEvent = VmapTrackingEvent(attrs)
        // The url is the element's text. The require that follows expects readText to leave the
        // parser on the Tracking end tag.
        trackingEvent.url = readText(parser)
        parser.suspendRequire(
            XmlPullParser.END_TAG, null,
            VmapTrackingEvent.Elements.Tracking.elementName
        )

        return trackingEvent
    }

    internal suspend fun readExtensions(parser: XmlPullParser): Array<VmapExtension> {
        val extensions = ArrayList<VmapExtension>()

        parser.suspendRequire(XmlPullParser.START_TAG, null, VmapExtension.Elements.Extensions.elementName)
        var eventType = parser.suspendNext()
        while (eventType != XmlPullParser.END_TAG) {
            if (parser.name == VmapExtension.Elements.Extension.elementName) {
                val extension = readExtension(parser)
                extensions.add(extension)
            }
            eventType = parser.suspendNext()
        }
        parser.suspendRequire(XmlPullParser.END_TAG, null, VmapExtension.Elements.Extensions.elementName)

        return extensions.toTypedArray()
    }

    internal suspend fun readExtension(parser: XmlPullParser): VmapExtension {
        parser.suspendRequire(XmlPullParser.START_TAG, null, VmapExtension.Elements.Extension.elementName)
        val attrs = parser.getAttributeList()
        val extension = VmapExtension(attrs)
        // The extension body is kept as whatever readText returns for the element, not parsed into
        // a structure. The require that follows relies on readText ending on the Extension end
        // tag.
        extension.xmlData = readText(parser)
        parser.suspendRequire(XmlPullParser.END_TAG, null, VmapExtension.Elements.Extension.elementName)

        return extension
    }
}
