/*
 * Wraps an adinsertion PlayerStatus value in a ReKotlin action for dispatch.
 */
package com.solroria.main.redux.actions

import com.solroria.adinsertion.PlayerStatus

import org.rekotlin.Action

class PlayerStatusUpdatedAction(val status: PlayerStatus): Action
