/*
 * Action carrying a Long buffer value for reducers to record.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class BufferUpdatedAction(val buffer: Long) : Action
