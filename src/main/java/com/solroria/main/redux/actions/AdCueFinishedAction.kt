/*
 * Action with no payload, so reducers and middleware match on its type alone.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class AdCueFinishedAction : Action
