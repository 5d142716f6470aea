/*
 * Action carrying a non-null override token String for the store.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class AuthOverrideTokenSetAction(val authOverrideToken: String) : Action
