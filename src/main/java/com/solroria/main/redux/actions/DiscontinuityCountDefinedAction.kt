/*
 * Action carrying an Int discontinuity count for reducers to record.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class DiscontinuityCountDefinedAction(val discontinuityCount: Int): Action
