/*
 * Wraps a non-null PlayerVars instance in a ReKotlin action for dispatch.
 */
package com.solroria.main.redux.actions

import com.solroria.common.models.PlayerVars

import org.rekotlin.Action

class PlayerVarsUpdatedAction(val playerVars: PlayerVars): Action
