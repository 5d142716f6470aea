package com.solroria.androidadinsertion.model

/**
 *  details of UpidMPU cue
 *
 *  @param assetId: assetId of cue
 *  @param cueData: cue data of cue
 */
data class UpidMPU(
    val assetId: String,
    val cueData: CueData?
)
