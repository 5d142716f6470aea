/*
 * Returns the single shared VmapParserAndroid object after setting its config, so each call also
 * changes the config seen by every earlier caller.
 */
package com.solroria.videoadvertising.vmap

import com.solroria.videoadvertising.common.ParserConfig

/**
 * Creates a Vmap Parser.
 */
object VmapParserFactory {
    /**
     * Returns a VmapParser to expose capabilties of parsing VMAP files.
     *
     * @param config Configuration to customize parse capabilities
     */
    fun createVmapParser(
        config: ParserConfig = ParserConfig()
    ): VmapParser {
        VmapParserAndroid.config = config
        return VmapParserAndroid
    }
}
