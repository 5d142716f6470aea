/*
 * Carries a Notification as pendingRedirect, while PendingRedirectClearedAction carries no
 * payload.
 */
package com.solroria.main.redux.actions

import com.solroria.common.models.leap.Notification

import org.rekotlin.Action

class PendingRedirectDefinedAction(val pendingRedirect: Notification): Action
