/*
 * Carries the isReady Boolean flag as a ReKotlin store action payload.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class PlayerReadyStateChangedAction(val isReady: Boolean): Action
