/*
 * Identifies an ad by break id, ad id and placement type. Equality compares all three fields.
 */
package com.solroria.adinsertion.exoplayer.timeline

data class TimelineAdInfo(val breakId: String, val adId: String, val type: TimelineAdType)
