/*
 * Action carrying a non-null MediaOption as the active audio language.
 */
package com.solroria.main.redux.actions

import com.solroria.adinsertion.models.MediaOption
import org.rekotlin.Action

class ActiveAudioLanguageUpdatedAction(val activeAudioLanguage: MediaOption) : Action
