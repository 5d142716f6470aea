/*
 * Action carrying the full List of available audio MediaOption values.
 */
package com.solroria.main.redux.actions

import com.solroria.adinsertion.models.MediaOption
import org.rekotlin.Action

class AvailableAudioLanguagesUpdatedAction(val availableAudioLanguages: List<MediaOption>) : Action
