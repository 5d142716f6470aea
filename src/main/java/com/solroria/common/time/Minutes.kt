/*
 * Whole-minute ReTime; by data-class equality Minutes(1) never equals Seconds(60).
 */
package com.solroria.common.time

data class Minutes(private val minutes: Long) : ReTime(minutes)
