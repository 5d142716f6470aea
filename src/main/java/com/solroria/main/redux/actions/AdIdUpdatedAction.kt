/*
 * Action carrying an ad id String, which may be null.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class AdIdUpdatedAction(val adId: String?) : Action
