/*
 * Carries a list of VastAd prerolls, and an empty list is accepted.
 */
package com.solroria.main.redux.actions

import com.solroria.videoadvertising.vast.models.VastAd

import org.rekotlin.Action

class PrerollAdsLoadedAction(val prerolls: List<VastAd>): Action
