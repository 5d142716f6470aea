/*
 * Millisecond ReTime, the unit that string parsing and formatting work in.
 */
package com.solroria.common.time

data class MilliSeconds(private val milliSeconds: Long) : ReTime(milliSeconds)
