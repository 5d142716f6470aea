/*
 * Whole-hour ReTime; the count is stored unchanged as the shared value.
 */
package com.solroria.common.time

data class Hours(private val hours: Long) : ReTime(hours)
