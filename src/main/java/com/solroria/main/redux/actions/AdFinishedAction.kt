/*
 * Action with no payload, so handlers react only to its type.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class AdFinishedAction : Action
