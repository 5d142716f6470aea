/*
 * Wraps an ad error string; create is the only way to build one.
 */
package com.solroria.adinsertion.events

class AdErrorEvent private constructor(val error: String) {
    companion object {
        fun create(error: String): AdErrorEvent {
            return AdErrorEvent(error)
        }
    }
}
