/*
 * Error-message holder, built solely through the companion create function.
 */
package com.solroria.main.events

class InitializationErrorEvent private constructor(val error: String){
    companion object {
        fun create(error: String) = InitializationErrorEvent(error)
    }
}
