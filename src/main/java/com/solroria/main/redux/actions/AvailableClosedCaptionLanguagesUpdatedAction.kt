/*
 * Action carrying the full List of available closed caption MediaOption values.
 */
package com.solroria.main.redux.actions

import com.solroria.adinsertion.models.MediaOption
import org.rekotlin.Action

class AvailableClosedCaptionLanguagesUpdatedAction(val availableClosedCaptionLanguages: List<MediaOption>) : Action
