/*
 * Holds a public error string; the private constructor forces creation through the factory.
 */
package com.solroria.main.events

class DrmErrorEvent private constructor(public val error: String){
    companion object {
        fun create( error: String) = DrmErrorEvent(error)
    }
}
