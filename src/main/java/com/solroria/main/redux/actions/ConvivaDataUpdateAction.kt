/*
 * Action carrying a non-null ConvivaData value into the store.
 */
package com.solroria.main.redux.actions

import com.solroria.adinsertion.analytics.ConvivaData
import org.rekotlin.Action

class ConvivaDataUpdateAction(val convivaData: ConvivaData): Action
