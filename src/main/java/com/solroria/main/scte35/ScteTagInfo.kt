/*
 * Bundles an HLS EXTINF tag with its parsed splice section and start time.
 */
package com.solroria.main.scte35

import com.solroria.common.time.ReTime
import com.solroria.hlsparserj.tags.media.ExtInf
import com.solroria.scte35.SpliceInfoSection

data class ScteTagInfo(val tag: ExtInf, val splice: SpliceInfoSection, val startTime: ReTime)
