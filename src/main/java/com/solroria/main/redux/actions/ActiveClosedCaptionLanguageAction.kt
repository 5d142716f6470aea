/*
 * Action carrying a MediaOption for captions; null is an allowed value.
 */
package com.solroria.main.redux.actions

import com.solroria.adinsertion.models.MediaOption
import org.rekotlin.Action

class ActiveClosedCaptionLanguageAction(val activeClosedCaptionLanguage: MediaOption?) : Action
