/*
 * Action carrying an Int buffer count that reducers can store.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class BufferCountUpdatedAction(val bufferCount: Int) : Action
