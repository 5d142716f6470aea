/*
 * Action carrying the id of a clicked ad; the id may be null.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class AdClickedAction(val adId: String?) : Action
