/*
 * Redux action carrying an ad cue resolved for a stitched midroll, together with its cue id.
 */
package com.solroria.main.redux.actions

import com.solroria.main.ads.models.ResolvedAdCue
import org.rekotlin.Action

class StitchedMidrollAdQueueResolvedAction(
    val resolvedAdCue: ResolvedAdCue,
    val cueId: String
) : Action
