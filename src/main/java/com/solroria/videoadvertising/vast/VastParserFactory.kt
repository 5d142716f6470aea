/*
 * Returns the single VastParserAndroid object after assigning it the given config, so each call
 * replaces the config that earlier holders see.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.ParserConfig

object VastParserFactory {

    /**
     * Creates VastParser instance
     *
     * @param config - parser configuration
     *
     * @return VastParser
     */
    fun createVastParser(config: ParserConfig = ParserConfig()): VastParser =
            VastParserAndroid.apply { this.config = config }
}
