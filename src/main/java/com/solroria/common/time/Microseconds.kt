/*
 * Microsecond ReTime, the finest unit that mixed arithmetic falls back to.
 */
package com.solroria.common.time

data class Microseconds(private val microseconds: Long) : ReTime(microseconds)
