/*
 * Has no payload, so its class alone tells it apart when dispatched.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class PendingRedirectClearedAction(): Action
