/*
 * Wraps a non-null PlayerEntitlement in a ReKotlin action for store dispatch.
 */
package com.solroria.main.redux.actions

import com.solroria.main.auth.PlayerEntitlement

import org.rekotlin.Action

class PlayerEntitlementSetAction(val playerEntitlement: PlayerEntitlement): Action
