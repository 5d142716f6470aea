/*
 * Holds one SCTE event as an immutable data class, pairing its required id and parsed splice
 * section with optional playback and segmentation details.
 */
package com.solroria.adinsertion.exoplayer.model

import com.solroria.androidadinsertion.model.CAID
import com.solroria.scte35.SpliceInfoSection

data class ScteEvent(val playhead: Float?,
                     val withinAdBreak: Boolean?,
                     val assetId: String?,
                     val caid: CAID?,
                     val duration: Float?,
                     val id: String,
                     val scteInfo: SpliceInfoSection,
                     val segmentationTypeId: Int?)
