/*
 * Redux action carrying a list of resolved ad cues for the store.
 */
package com.solroria.main.redux.actions

import com.solroria.main.ads.models.ResolvedAdCue
import org.rekotlin.Action

class UpdateResolvedAdCuesAction(
    val resolvedAdCues: List<ResolvedAdCue>
) : Action
