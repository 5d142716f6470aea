/*
 * Wraps one ResolvedAdCue, while PreResolvedAdCueAction also pairs it with an id.
 */
package com.solroria.main.redux.actions

import com.solroria.main.ads.models.ResolvedAdCue

import org.rekotlin.Action

class ResolvedPrerollAction(val resolvedAdCue: ResolvedAdCue): Action
