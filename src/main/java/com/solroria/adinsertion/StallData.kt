/*
 * Stall-detection settings: check interval, stall count limit, fatal-error retry limit.
 */
package com.solroria.adinsertion

data class StallData(val stallInterval: Long, val stallCountMax: Int, val fatalErrorRetryMax: Int)
