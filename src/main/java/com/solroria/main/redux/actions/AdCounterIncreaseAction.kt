/*
 * Action with no payload: the dispatched type alone is the whole signal.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class AdCounterIncreaseAction : Action
