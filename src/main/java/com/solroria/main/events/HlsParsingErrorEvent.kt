/*
 * Carries an error text; the constructor is private, so only create builds it.
 */
package com.solroria.main.events

class HlsParsingErrorEvent private constructor(val error: String){
    companion object {
        fun create( error: String) = HlsParsingErrorEvent(error)
    }
}
