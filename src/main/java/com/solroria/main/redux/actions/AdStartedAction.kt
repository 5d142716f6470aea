/*
 * Action carrying the VastAd that the state should treat as started.
 */
package com.solroria.main.redux.actions

import com.solroria.videoadvertising.vast.models.VastAd
import org.rekotlin.Action

class AdStartedAction(val ad: VastAd) : Action
