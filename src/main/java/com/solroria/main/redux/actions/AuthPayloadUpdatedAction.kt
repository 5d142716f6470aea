/*
 * Action carrying a non-null ClientAuthPayload for reducers and middleware.
 */
package com.solroria.main.redux.actions

import com.solroria.main.auth.ClientAuthPayload
import org.rekotlin.Action

class AuthPayloadUpdatedAction(val payload: ClientAuthPayload) : Action
