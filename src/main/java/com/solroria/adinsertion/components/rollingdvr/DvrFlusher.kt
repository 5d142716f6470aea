/*
 * Declares a single flush operation that may return a string or null.
 */
package com.solroria.adinsertion.components.rollingdvr

interface DvrFlusher {
    fun flush(): String?
}
