/*
 * Action carrying the ResolvedAdCue that becomes the current ad cue.
 */
package com.solroria.main.redux.actions

import com.solroria.main.ads.models.ResolvedAdCue
import org.rekotlin.Action

class AdCueStartedAction(val currentAdCue: ResolvedAdCue): Action
