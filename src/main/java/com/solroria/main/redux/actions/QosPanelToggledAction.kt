/*
 * Carries a showing Boolean for the QosPanel toggle as an action payload.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class QosPanelToggledAction(val showing: Boolean): Action
