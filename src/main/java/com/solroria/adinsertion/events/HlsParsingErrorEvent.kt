/*
 * Wraps an HLS parsing error string; instances come only from the companion create.
 */
package com.solroria.adinsertion.events

class HlsParsingErrorEvent private constructor(val error: String) {
    companion object {
        fun create(error: String): HlsParsingErrorEvent {
            return HlsParsingErrorEvent(error)
        }
    }
}
