/*
 * Error-text wrapper, created exclusively by the companion create method.
 */
package com.solroria.main.events

class PlayBackErrorEvent private constructor ( val error: String){
    companion object {
        fun create( error: String) = PlayBackErrorEvent(error)
    }
}
