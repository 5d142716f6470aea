/*
 * Wraps one error message; instances come only from the create factory.
 */
package com.solroria.main.events

class ConvivaErrorEvent private constructor(val error: String){
    companion object {
        fun create( error: String) = ConvivaErrorEvent(error)
    }
}
