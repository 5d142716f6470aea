/*
 * Action with no payload; only its type is matched by handlers.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class AppBackgroundedAction : Action
