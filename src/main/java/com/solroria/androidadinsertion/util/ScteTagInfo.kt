/*
 * Pairs a tag string with its parsed splice section and start time.
 */
package com.solroria.androidadinsertion.util

import com.solroria.scte35.SpliceInfoSection

data class ScteTagInfo(val tag: String, val splice: SpliceInfoSection, val startTime: Long)
