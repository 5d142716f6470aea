/*
 * Holds the advertising part of a ReKotlin store's state as one immutable value: ad cues before
 * and after resolution, the ad or cue now playing, preroll data, the VMAP, analytics and module
 * data, and DMA and affiliate information. Every field has a default, so AdState() is the empty
 * starting state.
 */
package com.solroria.androidadinsertion.redux.state

import com.solroria.adinsertion.analytics.ConvivaData
import com.solroria.androidadinsertion.model.adprovider.adsmodule.AdsModuleData
import com.solroria.common.models.AdOptions
import com.solroria.main.ads.models.AdCue
import com.solroria.main.ads.models.ResolvedAdCue
import com.solroria.main.datasources.affiliates.Affiliate
import com.solroria.main.datasources.dma.Dma
import com.solroria.videoadvertising.vast.constants.VastErrorCode
import com.solroria.videoadvertising.vast.models.VastAd
import com.solroria.videoadvertising.vmap.models.Vmap

import org.rekotlin.StateType

/**
 * Being a data class, a change is made by building a new instance, usually through copy, and two
 * states compare equal field by field. The defaults are null rather than empty collections, so
 * code reading a field can tell "never set" apart from "set but empty".
 */
data class AdState(

    val adCues: List<AdCue>? = null,
    val adCount: Long = 0L,
    val adManifest: Any? = null,

    val breakId: String? = null,
    val adId: String? = null,
    val clickedAdId: String? = null,
    val adError: VastErrorCode? = null,
    val currentAd: VastAd? = null,
    val currentAdCue: ResolvedAdCue? = null,
    val prerollAdCue: ResolvedAdCue? = null,
    val stitchedPrerollLength: Long? = null,
    val vastAdMap: Map<String, VastAd>? = null,

    val resolvedAdCues: List<ResolvedAdCue>? = null,
    val preResolvedAdCues: Map<String, ResolvedAdCue>? = null,
    val prerollAds: List<VastAd>? = null,
    val prerollAdIds: List<String>? = null,
    val pendingPrepMap: Map<String, Boolean>? = null,

    val loadAdRequestSendMap: Map<Long, Boolean> ?= null,

    val pendingAdTimeRuns: Set<Long> ?= null,
    val emittedAdEvents: Set<String> ?= null,
    val stitchedMidrollResolvedAdCueMap: Map<String, ResolvedAdCue> ?= null,

    val vmap: Vmap? = null,
    val convivaData: ConvivaData? = null,
    val adsModuleData: AdsModuleData? = null,
    val isFetchingPrerolls: Boolean? = null,
    val dma: Dma? = null,
    val dmaStationCode: String? = null,
    val options: AdOptions? = null,
    val affiliates: List<Affiliate>? = null

) : StateType
