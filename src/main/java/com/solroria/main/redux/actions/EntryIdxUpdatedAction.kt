/*
 * Carries an Int idx as an action payload, with no bounds check.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class EntryIdxUpdatedAction(val idx: Int): Action
