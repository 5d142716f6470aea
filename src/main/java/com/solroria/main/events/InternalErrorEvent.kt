/*
 * Single-string error event, constructible only through the companion factory.
 */
package com.solroria.main.events

class InternalErrorEvent private constructor(val error: String) {
    companion object {
        fun create (error: String) = InternalErrorEvent(error)
    }
}
