package com.solroria.videoadvertising.vmap

import com.solroria.videoadvertising.common.ParserConfig
import com.solroria.videoadvertising.vmap.models.Vmap
import org.xmlpull.v1.XmlPullParserException

/**
 * Parser Information and methods to accomplish a VMAP Parse.
 */
interface VmapParser {
    /**
     * Configuration required.
     */
    var config: ParserConfig

    /**
     * Function that accepts a VMAP xml URL String.
     *
     * @param url URL Of an XML VMAP File
     */
    suspend fun parseFromContentsOfUrl(url: String, count: Int = 0): Vmap

    /**
     * Function that accepts a VMAP xml String.
     *
     * @param xml VMAP xml String
     */
    @Throws(XmlPullParserException::class)
    suspend fun parseFromXmlString(xml: String, count: Int = 0): Vmap
}
