/*
 * Reports a finished seek; success is always true and nothing can change it.
 */
package com.solroria.main.events

class SeekEnd {

    /**
     * @return Key that indicates if the seek was successful.
     */
    val success = true
}
