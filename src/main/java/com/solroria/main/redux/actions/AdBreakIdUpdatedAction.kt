/*
 * Action carrying an ad break id String, which may be null.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class AdBreakIdUpdatedAction(val breakId: String?) : Action
