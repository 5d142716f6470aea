/*
 * Carries the shouldRestart Boolean flag as a ReKotlin store action payload.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class RestartPlayerAction(val shouldRestart: Boolean): Action
