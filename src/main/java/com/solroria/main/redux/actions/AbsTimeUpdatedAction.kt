/*
 * Action carrying a Long absTime value for reducers and middleware to read.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class AbsTimeUpdatedAction(val absTime: Long) : Action
