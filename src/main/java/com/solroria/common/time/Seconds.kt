/*
 * Whole-second ReTime, and the unit of ReTime.ZERO_TIME.
 */
package com.solroria.common.time

data class Seconds(private val seconds: Long) : ReTime(seconds)
