/*
 * Pairs a string id with a ResolvedAdCue in one ReKotlin action.
 */
package com.solroria.main.redux.actions

import com.solroria.main.ads.models.ResolvedAdCue

import org.rekotlin.Action

class PreResolvedAdCueAction(val id: String, val adCue: ResolvedAdCue): Action
