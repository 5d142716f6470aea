/*
 * Action carrying a non-null cdn String for reducers to store.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class CDNAction(val cdn: String) : Action
