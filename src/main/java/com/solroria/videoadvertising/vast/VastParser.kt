/*
 * Declares how VAST XML becomes a Vast model, from either the text fetched from a URL or a string
 * given directly. Both calls take a count that defaults to 0 and may return null. The mutable
 * config is read by implementations.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.ParserConfig
import com.solroria.videoadvertising.vast.models.Vast

import org.xmlpull.v1.XmlPullParserException

interface VastParser {
    /**
     * Parser configuration
     */
    var config: ParserConfig

    /**
     * Asynchronous parsing from VAST retrieved from the URL
     *
     * @param url - URL to VAST file
     *
     * @return Vast - parsed Vast object
     */
    suspend fun parseFromContentsOfUrl(url: String, count: Int = 0): Vast?

    /**
     * Asynchronous parsing from VAST String content
     *
     * @param xml - content of VAST file
     *
     * @return Vast - parsed Vast object
     */
    @Throws(XmlPullParserException::class)
    suspend fun parseFromXmlString(xml: String, count: Int = 0): Vast?
}
