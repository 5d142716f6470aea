/*
 * Action carrying a complete List of AdCue values, not a single cue.
 */
package com.solroria.main.redux.actions

import com.solroria.main.ads.models.AdCue
import org.rekotlin.Action

class AdCuesUpdatedAction(val adCues: List<AdCue>) : Action
