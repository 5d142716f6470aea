/*
 * Event that carries a mutable list of non-linear VMAP ad breaks.
 */
package com.solroria.androidadinsertion.events

import com.solroria.videoadvertising.vmap.models.VmapAdBreak

class NonLinearAdsUpdated(val nonLinearVmap: ArrayList<VmapAdBreak>)
